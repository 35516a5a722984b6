/*
 * Holds one step of a link payment as a list of LinkPaymentInfo details together with the
 * PaymentInfo of the first step; both references are stored and returned exactly as given.
 */
package kd.ebg.aqap.common.model;

import java.util.List;

/**
 * 联动支付的一步：联动明细及其第一步付款
 */
public class LinkPayStepInfo {

    private List<LinkPaymentInfo> linkPayDetails;
    private PaymentInfo stepOnePayment;

    public List<LinkPaymentInfo> getLinkPayDetails() {
        return linkPayDetails;
    }

    public void setLinkPayDetails(List<LinkPaymentInfo> linkPayDetails) {
        this.linkPayDetails = linkPayDetails;
    }

    public PaymentInfo getStepOnePayment() {
        return stepOnePayment;
    }

    public void setStepOnePayment(PaymentInfo stepOnePayment) {
        this.stepOnePayment = stepOnePayment;
    }
}
