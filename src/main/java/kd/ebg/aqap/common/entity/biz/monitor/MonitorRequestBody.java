package kd.ebg.aqap.common.entity.biz.monitor;

import java.io.Serializable;

/**
 * Monitor request input: a business type, a subtype and a data payload. All three are raw strings
 * that this class neither parses nor checks.
 */
public class MonitorRequestBody implements Serializable {
    private String bizType;
    private String subType;
    /**
     * The payload travels as one opaque string, and any structure inside it is left to the code
     * that writes and reads it.
     */
    private String data;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
