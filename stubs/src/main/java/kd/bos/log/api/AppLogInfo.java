// Stand-in for the Cosmic platform's operation-log entry (kd.bos); only the members AQAP calls.
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {

    private String clientIP;
    private String clientName;
    private String clientType;
    private Date opTime;
    private long orgID;
    private Long userID;
    private String opName;
    private String opDescription;
    private String bizAppID;
    private String bizObjID;

    public String getClientIP() { return clientIP; }
    public void setClientIP(String clientIP) { this.clientIP = clientIP; }
    public String getClientName() { return clientName; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public String getClientType() { return clientType; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public Date getOpTime() { return opTime; }
    public void setOpTime(Date opTime) { this.opTime = opTime; }
    public long getOrgID() { return orgID; }
    public void setOrgID(long orgID) { this.orgID = orgID; }
    public Long getUserID() { return userID; }
    public void setUserID(Long userID) { this.userID = userID; }
    public String getOpName() { return opName; }
    public void setOpName(String opName) { this.opName = opName; }
    public String getOpDescription() { return opDescription; }
    public void setOpDescription(String opDescription) { this.opDescription = opDescription; }
    public String getBizAppID() { return bizAppID; }
    public void setBizAppID(String bizAppID) { this.bizAppID = bizAppID; }
    public String getBizObjID() { return bizObjID; }
    public void setBizObjID(String bizObjID) { this.bizObjID = bizObjID; }
}
