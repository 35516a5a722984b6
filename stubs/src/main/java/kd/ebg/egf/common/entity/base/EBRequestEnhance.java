// Stand-in for the EBG framework's (kd.ebg.egf) gateway view of a request: header, batch number, log sequence ids.
package kd.ebg.egf.common.entity.base;

public class EBRequestEnhance extends EBRequest {

    private Body body;
    private String customId;
    private String logBizSeqId;
    private String logRequestSeqId;

    public Body getBody() { return body == null ? new Body() : body; }
    public void setBody(Body body) { this.body = body; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getLogBizSeqId() { return logBizSeqId; }
    public void setLogBizSeqId(String logBizSeqId) { this.logBizSeqId = logBizSeqId; }
    public String getLogRequestSeqId() { return logRequestSeqId; }
    public void setLogRequestSeqId(String logRequestSeqId) { this.logRequestSeqId = logRequestSeqId; }

    public static class Body {
        private String batchSeqId;

        public String getBatchSeqId() { return batchSeqId; }
        public void setBatchSeqId(String batchSeqId) { this.batchSeqId = batchSeqId; }
    }
}
