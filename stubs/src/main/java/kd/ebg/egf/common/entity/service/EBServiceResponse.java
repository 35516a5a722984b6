// Stand-in for the EBG framework's (kd.ebg.egf) web-API service response envelope; "sign" is set by EBFrontUtil.signResponse.
package kd.ebg.egf.common.entity.service;

import java.io.Serializable;

public class EBServiceResponse implements Serializable {

    private String version;
    private String responseCode;
    private String responseMsg;
    private String data;
    private String sign;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponseMsg() { return responseMsg; }
    public void setResponseMsg(String responseMsg) { this.responseMsg = responseMsg; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
