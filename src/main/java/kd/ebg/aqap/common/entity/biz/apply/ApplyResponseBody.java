/*
 * Serializable holder for seven String values: account number, account name, bank name, currency,
 * customID, bankLoginID and thirdVoucher. Each field has only a plain getter and setter, with no
 * checks, trimming or defaults. Any field that is never set reads back as null. The field names
 * accNo and thirdVoucher also appear in QueryApplyRequestBody and QueryApplyResponseBody.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class ApplyResponseBody implements Serializable {
    private String accNo;
    private String accName;
    private String bankName;
    private String currency;
    private String customID;
    private String bankLoginID;
    /**
     * Stored exactly as given, like every other field here, so a value read back equals the text
     * that was set.
     */
    private String thirdVoucher;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getThirdVoucher() {
        return thirdVoucher;
    }

    public void setThirdVoucher(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }
}
