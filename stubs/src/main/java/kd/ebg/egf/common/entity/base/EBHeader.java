// Stand-in for the EBG framework's (kd.ebg.egf) request/response header; only the members AQAP calls.
package kd.ebg.egf.common.entity.base;

import java.io.Serializable;

public class EBHeader implements Serializable {

    private String accNo;
    private String bizType;
    private String subBizType;
    private String bankVersion;
    private String customId;
    private String clientName;
    private String clientVersion;
    private String currency;
    private String extData;
    private long requestTime;
    private long responseTime;
    private String operationName;
    private String identificationCode;
    private String bizSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String requestSeqID;

    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public String getBizType() { return bizType; }
    public void setBizType(String bizType) { this.bizType = bizType; }
    public String getSubBizType() { return subBizType; }
    public void setSubBizType(String subBizType) { this.subBizType = subBizType; }
    public String getBankVersion() { return bankVersion; }
    public void setBankVersion(String bankVersion) { this.bankVersion = bankVersion; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getClientName() { return clientName; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public String getClientVersion() { return clientVersion; }
    public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getExtData() { return extData; }
    public void setExtData(String extData) { this.extData = extData; }
    public long getRequestTime() { return requestTime; }
    public void setRequestTime(long requestTime) { this.requestTime = requestTime; }
    public long getResponseTime() { return responseTime; }
    public void setResponseTime(long responseTime) { this.responseTime = responseTime; }
    public String getOperationName() { return operationName; }
    public void setOperationName(String operationName) { this.operationName = operationName; }
    public String getIdentificationCode() { return identificationCode; }
    public void setIdentificationCode(String identificationCode) { this.identificationCode = identificationCode; }
    public String getBizSeqID() { return bizSeqID; }
    public void setBizSeqID(String bizSeqID) { this.bizSeqID = bizSeqID; }
    public String getLogBizSeqID() { return logBizSeqID; }
    public void setLogBizSeqID(String logBizSeqID) { this.logBizSeqID = logBizSeqID; }
    public String getLogRequestSeqID() { return logRequestSeqID; }
    public void setLogRequestSeqID(String logRequestSeqID) { this.logRequestSeqID = logRequestSeqID; }
    public String getRequestSeqID() { return requestSeqID; }
    public void setRequestSeqID(String requestSeqID) { this.requestSeqID = requestSeqID; }
}
