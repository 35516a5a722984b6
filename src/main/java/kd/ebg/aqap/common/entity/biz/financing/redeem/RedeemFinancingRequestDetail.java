/*
 * Holds one redemption item: its identifiers, the account, currency and product code, and how much
 * to redeem. The same seven fields reappear in BuyFinancingResponseDetail, which adds batch,
 * status and message fields.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import java.io.Serializable;

public class RedeemFinancingRequestDetail implements Serializable {
    private String detailSeqID;
    private String detailBizNo;
    private String accNo;
    private String currency;
    private String productCode;
    /**
     * amount and number are text and are not parsed or checked here, so either may be empty or
     * null, or both may be set at once.
     */
    private String amount;
    private String number;

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
