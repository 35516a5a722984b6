/*
 * Holds one node of a payment-route decision tree: the condition name it tests, the value expected
 * for it, its depth and the nodeId of its parent. create builds child nodes and createRoot builds
 * the top node. getExceptValueCN and getText turn the stored raw values into display text. The
 * first maps known codes to localized labels, and the second joins the Chinese node name with the
 * data string.
 */
package kd.ebg.aqap.business.payment.route;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PayRouteTNode {
    /**
     * Separate from nodeId: create copies its id argument here, while createRoot leaves it null.
     */
    private String id;
    private String nodeId;//本节点ID(雪花ID)
    private String parentId;//父层节点ID(为空时,是根节点)
    private String nodeName;
    private String expectValue;//返回true,或者false 或者 值
    private String desc;
    /**
     * Depth in the tree; createRoot fixes it at 0 and create takes it from the caller.
     */
    private int level;
    private String bankVersionID;

    private PayRouteEnum payRouteEnum;

    private String data;
    private String nodeNameCN;//节点中文显示名字

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getExpectValue() {
        return expectValue;
    }

    public void setExpectValue(String expectValue) {
        this.expectValue = expectValue;
    }

    /**
     * Maps expectValue to a display label. true/false, success/fail and one/more each match
     * case-insensitively to a localized resource string. CNY and not CNY have their words replaced
     * by localized names, and any other value is returned unchanged. The first four checks compare
     * from the literal side and accept null; the later ones call methods on expectValue, so it
     * must be non-null to reach them.
     */
    public String getExceptValueCN(){
        if ("true".equalsIgnoreCase(expectValue)){
            return ResManager.loadKDString("是", "PayRouteTNode_0", "ebg-aqap-business");
        }
        if ("false".equalsIgnoreCase(expectValue)){
            return ResManager.loadKDString("否", "PayRouteTNode_1", "ebg-aqap-business");
        }
        if ("success".equalsIgnoreCase(expectValue)){
            return ResManager.loadKDString("响应成功", "PayRouteTNode_2", "ebg-aqap-business");
        }
        if ("fail".equalsIgnoreCase(expectValue)){
            return ResManager.loadKDString("响应失败", "PayRouteTNode_3", "ebg-aqap-business");
        }
        if (expectValue.equalsIgnoreCase("CNY")){
            return expectValue.replace("CNY",new LocaleString(ResManager.loadKDString("人民币", "PayRouteTNode_4", "ebg-aqap-business")).getLocaleValue());
        }
        if (expectValue.equalsIgnoreCase("not CNY")){
            // For "not CNY", "not" becomes the localized negation and "CNY" the localized currency
            // name. replaceAll then removes the space that separated the two words, so both labels
            // end up joined directly.
            String name = expectValue.replace("not",new LocaleString(ResManager.loadKDString("非", "PayRouteTNode_5", "ebg-aqap-business")).getLocaleValue());
            return name.replace("CNY",new LocaleString(ResManager.loadKDString("人民币", "PayRouteTNode_4", "ebg-aqap-business")).getLocaleValue()).replaceAll(" ","");
        }
        if (expectValue.equalsIgnoreCase("one")  || expectValue.equalsIgnoreCase("more")){
            if (expectValue.equalsIgnoreCase("one")){
                return new LocaleString(ResManager.loadKDString("单笔", "PayRouteTNode_6", "ebg-aqap-business")).getLocaleValue();
            }else {
                return new LocaleString(ResManager.loadKDString("多笔", "PayRouteTNode_7", "ebg-aqap-business")).getLocaleValue();
            }
        }
        return expectValue;
    }

    /**
     * pid should be the parent's nodeId, for example "root" for a first-level child of a
     * createRoot node. Each call draws a new nodeId from ID.genLongId, so equal arguments still
     * give different nodeIds.
     */
    public static PayRouteTNode create(String pid, String key, String value, String desc, int level, String id) {
        String nodeId = String.valueOf(ID.genLongId());
        PayRouteTNode tNode = new PayRouteTNode();
        tNode.setId(id);
        tNode.setNodeId(nodeId);
        tNode.setParentId(pid);
        tNode.setNodeName(key);
        tNode.setExpectValue(value);
        tNode.setDesc(desc);
        tNode.setLevel(level);
        return tNode;
    }

    /**
     * The top node gets the fixed nodeId "root", an empty parentId and level 0; id, data and the
     * other optional fields stay unset.
     */
    public static PayRouteTNode createRoot(String key, String value, String desc)
    {
        PayRouteTNode tNode = new PayRouteTNode();
        tNode.setNodeId("root");
        tNode.setParentId("");
        tNode.setNodeName(key);
        tNode.setExpectValue(value);
        tNode.setDesc(desc);
        tNode.setLevel(0);
        return tNode;
    }

    public void setPayRouteEnum(PayRouteEnum payRouteEnum) {
        this.payRouteEnum = payRouteEnum;
    }

    public PayRouteEnum getPayRouteEnum() {
        return payRouteEnum;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNodeNameCN(String nodeNameCN) {
        this.nodeNameCN = nodeNameCN;
    }

    public String getNodeNameCN() {
        return nodeNameCN;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns data alone when nodeNameCN is empty, otherwise nodeNameCN=data; for example Currency
     * and CNY give Currency=CNY. A null data is appended by StringBuilder as the text null.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();

        if (StringUtils.isEmpty(this.getNodeNameCN())) {
            sb.append(getData());
        } else {
            sb.append(this.getNodeNameCN()).append('=').append(this.getData());
        }

        return sb.toString();
    }

}
