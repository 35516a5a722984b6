/*
 * Checks which registered service instances are still running by comparing the instance records in
 * the repository with the nodes listed in ZooKeeper under the cluster's monitor path. The
 * constructor builds a Curator client from the configUrl and clusterName system properties, taking
 * the user and password from the URL's query string. getInValidNodes reads the ZooKeeper children,
 * which fills an in-memory cache keyed by node info, then reconciles the cache with the stored
 * records and saves only new or changed ones. isRestart reads that shared cache, which only
 * getServerNodes fills.
 */
package kd.ebg.aqap.common.framework.services;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.zk.ZKFactory;
import kd.ebg.aqap.common.model.InstanceReg;
import kd.ebg.aqap.common.model.repository.InstanceRegRepository;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.client.CuratorZookeeperClient;
import kd.ebg.egf.common.zookeeper.cluster.URL;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EBGNodeService {
    EBGLogger logger = EBGLogger.getInstance().getLogger(EBGNodeService.class);
    private final String NODES_ROOT = "/runtime/monitor/nodes";
    private CuratorZookeeperClient zookeeperClient;
    /**
     * Keyed by InstanceReg.getNodeInfo(); each scan overwrites entries for nodes it reads, but
     * nothing here removes entries, so a node that leaves ZooKeeper keeps its last cached record.
     */
    private Map<String,InstanceReg> instanceRegsCache = new ConcurrentHashMap<>(16);

    @Autowired
    private InstanceRegRepository instanceRegRepository;

    public EBGNodeService(){
        String host = System.getProperty("configUrl");
        String clusterName = System.getProperty("clusterName");
        String user = null;
        String cipher = null;
        // If configUrl is empty or unset the map is empty, so host, user and cipher all become
        // null.
        Map<String, String> parameterMap = getUrlParameters(host);
        host = parameterMap.get("hostUrl");
        user = parameterMap.get("user");
        cipher = parameterMap.get("password");
        URL url = new URL(
                user,
                cipher,
                host,
                clusterName,
                null/*Map<String, String> parameters*/
        );
        logger.info(String.format("当前实例连接zk节点为:%s/%s",url.getConnectString(),clusterName));
        zookeeperClient = new CuratorZookeeperClient(url);
    }

    /**
     * Keeps the part before '?' up to and including its last digit, so
     * "zk1:2181/cfg?user=a&password=b" gives hostUrl "zk1:2181" (the last digit is the '1' of the
     * port). A host part with no digit is kept whole. Query pairs without '=' are skipped, a
     * repeated key keeps its last value, and only the text between the first and second '=' is
     * stored.
     */
    private Map<String, String> getUrlParameters(String url){
        Map<String, String> parameterMap = new HashMap<>();
        if(StringUtils.isNotEmpty(url)) {
            String[] arrSplit = url.split("[?]");
            String hostUrl = arrSplit[0];
            Pattern pattern = Pattern.compile("[0-9]*");
            // The pattern is matched against one character, so it matches only when that character
            // is a digit.
            for(int i = hostUrl.length(); i > 0; i--) {
                StringBuilder sb = new StringBuilder();
                sb.append(hostUrl.charAt(i - 1));
                Matcher isNum = pattern.matcher(sb.toString());
                if(isNum.matches()){
                    hostUrl = hostUrl.substring(0, i);
                    break;
                }
            }
            parameterMap.put("hostUrl", hostUrl);
            if(arrSplit.length>1 && arrSplit[1]!=null){
                String[] paramSplit = arrSplit[1].split("[&]");
                for(int i=0;i<paramSplit.length;i++){
                    String[] parameters = paramSplit[i].split("[=]");
                    if(parameters.length>1){
                        parameterMap.put(parameters[0],parameters[1]);
                    }
                }
            }

            return parameterMap;
        }
        return parameterMap;
    }

    /**
     * Child nodes are named "<app>-<suffix>" and split at the last '-'; the prefix is compared
     * with appName ignoring case. For each match, the node's data is read as UTF-8 JSON, marked
     * valid with type "ebg", cached and listed. A node that fails to read or parse is logged and
     * left out, and the scan continues.
     */
    private  List<String> getServerNodes(){
        List<String> nodeList = new ArrayList<>(1);
        String appName = System.getProperty("appName");
        String configUrl = System.getProperty("configUrl");
        String clusterName = System.getProperty("clusterName");
        StringBuilder sb = new StringBuilder();
        sb.append(ZKFactory.getZkRootPath(configUrl));
        sb.append(clusterName).append(NODES_ROOT);
        String path = sb.toString();
        List<String> nodes = this.zookeeperClient.getChildren(path);
        if(nodes != null) {
            Iterator<String> iterator = nodes.iterator();
            while(iterator.hasNext()) {
                String node = iterator.next();
                int index = node.lastIndexOf("-");
                // A name with no '-', or one starting with '-', is neither read nor removed from
                // the list.
                if(index > 0) {
                    String prefix = node.substring(0, index);
                    if(appName.equalsIgnoreCase(prefix)) {
                        try {
                            byte[] value =
                                    (byte[])this.zookeeperClient.getCuratorFramework().getData().forPath(path + "/" + node);
                             String val = new String(value, Charset.forName("UTF-8"));
                            InstanceReg instanceReg = JSONObject.parseObject(val,InstanceReg.class);
                            instanceReg.setValid(true);
                            instanceReg.setType("ebg");
                            String nodeId = instanceReg.getNodeInfo();
                            instanceRegsCache.put(nodeId,instanceReg);
                            nodeList.add(nodeId);
                            logger.info("获取当前节点信息{}",nodeId);
                        } catch (Exception e) {
                            logger.error("获取实例节点[" + node + "]注册信息出现异常：",e);
                        }

                    }else{
                        iterator.remove();
                    }
                }
            }

        }else{
            logger.info("从zk获取实例监控节点为空");
        }
        return nodeList;
    }

    /**
     * Returns the node info of every stored record whose node is not running now. A record that
     * was valid and is now missing is saved as invalid. One that was already invalid is only
     * reported.
     */
    public List<String> getInValidNodes(){
        //每次查询zk前清理历史数据
        instanceRegRepository.clearHistory();
        List<String> nonExistences = new ArrayList<>(1);
        List<String> runningInstances = getServerNodes();
        List<InstanceReg> instanceRegs=instanceRegRepository.findAll();
        List<InstanceReg> updateInstanceRegs = new ArrayList<>(1);
        for(InstanceReg instanceReg : instanceRegs){
            String node = instanceReg.getNodeInfo();
            boolean isValid =instanceReg.isValid();
            // The old flag is kept in isValid so that only a change from valid to invalid is
            // written.
            instanceReg.setValid(runningInstances.contains(node));
            if(!instanceReg.isValid()){
                if(isValid) {//从有效变为无效的时候需要更新域
                    updateInstanceRegs.add(instanceReg);
                }
                nonExistences.add(node);
                continue;//判定为无效则不需要更新内存数据
            }else if (!instanceReg.equals(instanceRegsCache.get(node))){//数据库更新,和内存中的不匹配时更新
                // The node is in runningInstances, so getServerNodes cached it in the same scan
                // and this lookup is not null.
                instanceReg.setClusterName(instanceRegsCache.get(node).getClusterName());
                instanceReg.setAppName(instanceRegsCache.get(node).getAppName());
                instanceReg.setNodePath(instanceRegsCache.get(node).getNodePath());
                instanceReg.setMonitorPort(instanceRegsCache.get(node).getMonitorPort());
                instanceReg.setStartTime(instanceRegsCache.get(node).getStartTime());
                instanceReg.setInstanceId(instanceRegsCache.get(node).getInstanceId());
                instanceReg.setHostName(instanceRegsCache.get(node).getHostName());
                updateInstanceRegs.add(instanceReg);//更新有效和无效的实例信息到数据库

            }
            //剩下的实例信息列表时新增的,不存在先后顺序问题，最后新增
            runningInstances.remove(node);
        }
        // These new nodes are saved from their cached records.
        for(String node:runningInstances){
            updateInstanceRegs.add(instanceRegsCache.get(node));
        }


        instanceRegRepository.save(updateInstanceRegs);
        return nonExistences;
    }

    /**
     * An empty cache triggers a full scan first, which also writes to the repository. Returns true
     * for a node missing from the cache. Otherwise it returns true only when recTime is strictly
     * before the start time: with a start of 10:00, 09:59 gives true, while 10:00 or a null
     * recTime gives false.
     */
    public boolean isRestart(String node , LocalDateTime recTime){
        if(instanceRegsCache.isEmpty()){
            getInValidNodes();
        }
        if(instanceRegsCache.containsKey(node)){
            InstanceReg instanceReg = instanceRegsCache.get(node);
            //任务最后接收时间在实例启动时间之前的则从启动后的节点中选择 未启动为null 全部从最新的有效节点取值
            return ((recTime!=null) && (recTime.isBefore(instanceReg.getStartTime())));
        }else{
            //节点没有取到 先标记为无效节点
            return true;
        }
    }

}
