// Stand-in for the EBG framework's (kd.ebg.egf) web-API request envelope; only the members AQAP calls.
package kd.ebg.egf.common.entity.service;

import java.io.Serializable;

public class EBBaseRequest implements Serializable {

    private String version;
    private String customerID;
    private String bizType;
    private long timestamp;
    private String data;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getCustomerID() { return customerID; }
    public void setCustomerID(String customerID) { this.customerID = customerID; }
    public String getBizType() { return bizType; }
    public void setBizType(String bizType) { this.bizType = bizType; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
