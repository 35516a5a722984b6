/*
 * Keeps an ordered list of payment routes and serves two uses. query(PaymentInfo) picks the first
 * route whose payment type equals the payment's sub-type and whose set criteria all fit the
 * payment, checking business-config entries against stored bank properties. transTNodes turns all
 * routes into a tree of PayRouteTNode nodes indexed by level and node id. Each route walks a fixed
 * criterion order from bank version to implementation, reuses a node already placed under the same
 * parent for an agreeing route, and skips empty criteria. createTNode, addChildNode,
 * addChildNodeByBusConfig and getParentNode all read and fill the same level map passed between
 * them.
 */
package kd.ebg.aqap.business.payment.route;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PayRouteCollection {

    EBGLogger logger = EBGLogger.getInstance().getLogger(PayRouteCollection.class);

    /**
     * Insertion order matters: query(PaymentInfo) returns the earliest matching route, and
     * query(String) returns the earliest id match.
     */
    private List<PayRoute> payRouteList = new ArrayList(16);

    public void addPayRoute(PayRoute payRoute) {
        payRouteList.add(payRoute);
    }

    /**
     * Criteria are applied in order, and a route is dropped at its first mismatch. Empty
     * individual, merge or sameBank values on a route act as wildcards. Returns null when no route
     * fits; when several fit, the first is chosen and the count is logged.
     */
    public PayRoute query(PaymentInfo paymentInfo) {
        List<PayRoute> realRouteList = new ArrayList(16);
        String subBizType = paymentInfo.getSubBizType();
        // The booleans become "true" or "false", so a route value of "TRUE" still matches through
        // equalsIgnoreCase.
        String individual = String.valueOf(paymentInfo.is2Individual());
        String merge = String.valueOf(paymentInfo.is2Merge());
        String sameBank = String.valueOf(paymentInfo.is2SameBank());
        String useCn = paymentInfo.getUseCN();

        // Only routes whose payment type equals the payment's sub-type, ignoring case, are
        // considered; a route with a null bizType throws here.
        List<PayRoute> routeList = payRouteList.stream().filter(r -> r.getBizType().equalsIgnoreCase(subBizType)).collect(Collectors.toList());
        for (PayRoute payRoute : routeList) {
            boolean isMatch = true;
            if (StringUtils.isNotEmpty(payRoute.getIndividual())) {
                isMatch = payRoute.getIndividual().equalsIgnoreCase(individual);
                if (!isMatch) {
                    continue;
                }
            }
            if (StringUtils.isNotEmpty(payRoute.getMerge())) {
                isMatch = payRoute.getMerge().equalsIgnoreCase(merge);
                if (!isMatch) {
                    continue;
                }
            }
            if (StringUtils.isNotEmpty(payRoute.getSameBank())) {
                isMatch = payRoute.getSameBank().equalsIgnoreCase(sameBank);
                if (!isMatch) {
                    continue;
                }
            }
            // For example, a route purpose of " " matches a payment purpose of "rent", but a blank
            // route purpose never matches a payment whose purpose is the localized 工资 label.
            if (payRoute.getUseCn() != null) {
                if (StringUtils.isEmpty(payRoute.getUseCn().replaceAll(" ", ""))) {
                    isMatch = !ResManager.loadKDString("工资", "PayRouteCollection_0", "ebg-aqap-business").equalsIgnoreCase(useCn);
                } else {
                    isMatch = payRoute.getUseCn().equalsIgnoreCase(useCn);
                }
                if (!isMatch) {
                    continue;
                }
            }

            // Every entry must equal, ignoring case, the stored property with that key under
            // object name BANK_BUSINESS and the route's bank version. A missing property or a null
            // expected value rejects the route. An empty JSON object leaves isMatch true.
            if (StringUtils.isNotEmpty(payRoute.getBusconfig())) {
                ObjectPropertiesRepository propertiesRepository = (ObjectPropertiesRepository) SpringContextUtil.getBean(ObjectPropertiesRepository.class);
                Map<String, String> busConfigMap = (Map<String, String>) JSON.parse(payRoute.getBusconfig());
                for (Map.Entry<String, String> entry : busConfigMap.entrySet()) {
                    String expectValue = entry.getValue();
                    ObjectPropertiesKey key = new ObjectPropertiesKey();
                    key.setAttrKey(entry.getKey());
                    key.setObjectName("BANK_BUSINESS");
                    key.setObjectID(payRoute.getBankVersionID());
                    ObjectProperties objectProp = propertiesRepository.findById(key);
                    isMatch = expectValue != null && objectProp != null && expectValue.equalsIgnoreCase(objectProp.getAttrValue());
                    if (!isMatch) {
                        // Stops at the first failing entry; the continue below then skips this
                        // route.
                        break;
                    }
                }
                if (!isMatch) {
                    continue;
                }
            }

            if (isMatch) {
                realRouteList.add(payRoute);
            }
        }


        if (realRouteList.size() > 0) {
            logger.info("满足付款路由方案个数：" + realRouteList.size());
            return realRouteList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Linear search for the first route whose id equals the given one, ignoring case; returns null
     * if none does. A route with a null id throws here.
     */
    public PayRoute query(String id) {
        for (PayRoute payRoute : payRouteList) {
            if (payRoute.getId().equalsIgnoreCase(id)) {
                return payRoute;
            }
        }
        return null;
    }

    /**
     * Finds an existing node with the given name and expected value whose route
     * matches the route of the given id up to the given level.
     */
    private PayRouteTNode getParentNode(Map<Integer, Map<String, PayRouteTNode>> collections, PayRouteEnum payRouteEnum, String nodeName, String exceptValue, String id) {
        PayRoute payRouteNow = query(id);
        // When no name is given, the enum's name is used, which is also what addChildNode stores
        // as the node name.
        if (StringUtils.isEmpty(nodeName)) {
            nodeName = payRouteEnum.getName();
        }
        // An empty expected value returns null at once, so an empty criterion never reuses a node.
        // Nodes without a route id are skipped. Since the level maps are HashMaps, it is not
        // defined which node is returned when several fit.
        if (StringUtils.isNotEmpty(exceptValue)) {
            for (Map.Entry<Integer, Map<String, PayRouteTNode>> mapEntry : collections.entrySet()) {
                Map<String, PayRouteTNode> payRouteTNodes = mapEntry.getValue();
                for (Map.Entry<String, PayRouteTNode> payRouteTNodeEntry : payRouteTNodes.entrySet()) {
                    PayRouteTNode payRouteTNode = payRouteTNodeEntry.getValue();
                    if (payRouteTNode.getId() == null) {
                        continue;
                    }
                    if (nodeName.equalsIgnoreCase(payRouteTNode.getNodeName()) && exceptValue.equalsIgnoreCase(payRouteTNode.getExpectValue())) {
                        PayRoute payRoute = query(payRouteTNode.getId());
                        // Reuse requires both routes to agree on every field that isSameNode
                        // compares for this level.
                        if (payRouteNow.isSameNode(payRouteEnum, payRoute)) {
                            return payRouteTNode;
                        }

                    }

                }
            }
        }
        return null;
    }

    /**
     * Builds the tree for all routes in list order. The result maps each level (0 for bank-version
     * roots, plus one per added node) to a map of node id to node. For each route, the current
     * node advances through the criteria below; an empty criterion leaves it unchanged, so the
     * next node hangs directly under the last non-empty one.
     */
    public Map<Integer, Map<String, PayRouteTNode>> transTNodes() {
        Map<Integer, Map<String, PayRouteTNode>> collections = new HashMap(16);
        for (PayRoute payRoute : payRouteList) {
            PayRouteTNode curParentNode = null;
            // 银行版本
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.BANK_VERSION, payRoute.getBankVersionID(), payRoute.getId());

            // 付款类型
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.BIZ_TYPE, payRoute.getBizType(), payRoute.getId());
            // 是否对私
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.INDIVIDUAL, payRoute.getIndividual(), payRoute.getId());
            // 是否并笔
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.MERGE, payRoute.getMerge(), payRoute.getId());
            // 是否同行
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.SAME_BANK, payRoute.getSameBank(), payRoute.getId());
            // 付款用途
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.USE_CN, payRoute.getUseCn(), payRoute.getId());
            // 付款币别
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.CURRENCY, payRoute.getCurrency(), payRoute.getId());
            // 付款笔数
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.SINGLE, payRoute.getSingle(), payRoute.getId());

            // 业务配置项
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.BUS_CONFIG, payRoute.getBusconfig(), payRoute.getId());
            //加急付款
            curParentNode = createTNode(collections, curParentNode, PayRouteEnum.URGENT, payRoute.getUrgent(), payRoute.getId());
            // 接口实现类
            int level = curParentNode.getLevel();
            // The implementation node is always created fresh, never reused, one level below the
            // last criterion node; an empty impl adds nothing.
            this.addChildNode(collections, curParentNode, PayRouteEnum.IMPL, payRoute.getImpl(), level, payRoute.getId());
        }
        return collections;
    }

    /**
     * Returns the node that the next criterion should hang under: an existing matching node
     * already under curParentNode, a newly created node, or curParentNode itself when nothing was
     * added. New children copy the bank version of their parent.
     */
    private PayRouteTNode createTNode(Map<Integer, Map<String, PayRouteTNode>> collections, PayRouteTNode curParentNode, PayRouteEnum payRouteEnum, String value, String id) {
        int level;
        PayRouteTNode child = getParentNode(collections, payRouteEnum, null, value, id);
        // Reuse happens only when the found node's parent is the current node, so equal values on
        // different branches still get separate nodes.
        if (child != null && curParentNode.getNodeId().equalsIgnoreCase(child.getParentId())) {
            curParentNode = child;
        } else {
            level = 0;
            if (payRouteEnum == PayRouteEnum.BUS_CONFIG) {
                level = curParentNode.getLevel();
                child = this.addChildNodeByBusConfig(collections, curParentNode, payRouteEnum, value, level, id);
                if (child != null) {
                    child.setBankVersionID(curParentNode.getBankVersionID());
                }
            } else if (payRouteEnum == PayRouteEnum.BANK_VERSION) {
                // A bank version starts a new root at level 0, and its value becomes the bank
                // version copied down that branch.
                child = PayRouteTNode.createRoot(payRouteEnum.getName(), value, payRouteEnum.getDesc());
                if (child != null) {
                    child.setBankVersionID(value);
                    put(collections, level, child);
                }
            } else {
                level = curParentNode.getLevel();
                child = this.addChildNode(collections, curParentNode, payRouteEnum, value, level, id);
                if (child != null) {
                    child.setBankVersionID(curParentNode.getBankVersionID());
                }
            }
            if (child != null) {
                curParentNode = child;
            }
        }
        return curParentNode;
    }

    /**
     * Creates a node one level below the given level, with the given parent and route id, and
     * stores it in the level map; for example, a parent at level 2 gives a child at level 3. An
     * empty value creates nothing and returns the parent, so that criterion is skipped.
     */
    private PayRouteTNode addChildNode(Map<Integer, Map<String, PayRouteTNode>> collections, PayRouteTNode payRouteTNode, PayRouteEnum payRouteEnum, String value, int level, String id) {
        if (StringUtils.isNotEmpty(value)) {
            level++;
            PayRouteTNode child = PayRouteTNode.create(payRouteTNode.getNodeId(), payRouteEnum.getName(), value, payRouteEnum.getDesc(), level, id);
            child.setPayRouteEnum(payRouteEnum);
            put(collections, level, child);
            return child;
        }
        return payRouteTNode;
    }

    /**
     * Adds the node to the map for its level, creating that map on first use; a node with the same
     * id at that level replaces the older one.
     */
    private void put(Map<Integer, Map<String, PayRouteTNode>> collections, int level, PayRouteTNode payRouteTNode) {
        if (collections.containsKey(level)) {
            collections.get(level).put(payRouteTNode.getNodeId(), payRouteTNode);
        } else {
            Map<String, PayRouteTNode> nodeMap = new HashMap(16);
            nodeMap.put(payRouteTNode.getNodeId(), payRouteTNode);
            collections.put(level, nodeMap);
        }
    }

    /**
     * Turns each busconfig JSON entry into its own node, named by the entry key and holding the
     * entry value, with each node chained under the previous one. For example, {"a":"1","b":"2"}
     * under a level-5 node gives two chained nodes at levels 6 and 7 if neither is reused. An
     * existing node for an entry is reused when its parent is the current chain node, and the
     * chain continues from it.
     */
    private PayRouteTNode addChildNodeByBusConfig(Map<Integer, Map<String, PayRouteTNode>> collections, PayRouteTNode payRouteTNode, PayRouteEnum payRouteEnum, String value, int level, String id) {
        PayRouteTNode child = null;
        String bankVersionID = payRouteTNode.getBankVersionID();
        String parentNodeID = payRouteTNode.getNodeId();
        if (StringUtils.isNotEmpty(value)) {
            Map<String, String> busConfigMap = (Map<String, String>) JSON.parse(value);
            for (Map.Entry<String, String> entry : busConfigMap.entrySet()) {
                child = getParentNode(collections, payRouteEnum, entry.getKey(), entry.getValue(), id);
                if (child != null && (child == null || child.getParentId().equalsIgnoreCase(parentNodeID))) {
                    parentNodeID = child.getNodeId();
                    level = child.getLevel();
                    continue;
                }
                level++;
                child = PayRouteTNode.create(parentNodeID, entry.getKey(), entry.getValue(), payRouteEnum.getDesc(), level, id);
                child.setPayRouteEnum(payRouteEnum);
                child.setBankVersionID(bankVersionID);
                put(collections, level, child);
                parentNodeID = child.getNodeId();
            }
        } else {
            child = payRouteTNode;
        }
        return child;
    }

}
