package kd.ebg.aqap.common.entity.biz.monitor;

import java.io.Serializable;

/**
 * Returns monitor output as one opaque string, with no parsing or checks here.
 */
public class MonitorResponseBody implements Serializable {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
