// Stand-in for the EBG framework's (kd.ebg.egf) web-API service request (the posted params map); "sign" is the caller's
// signature that EBFrontUtil verifies.
package kd.ebg.egf.common.entity.service;

public class EBServiceRequest extends EBBaseRequest {

    private String sign;

    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
