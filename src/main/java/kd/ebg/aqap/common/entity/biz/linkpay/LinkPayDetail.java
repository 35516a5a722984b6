/*
 * Holds one payment item of a LinkPayRequestBody batch: identifiers, the receiving party's account
 * and bank location, the amount and timing, two flags, descriptive and contact fields, spare
 * fields, and sequence and status fields. Every value is stored and returned exactly as given,
 * with no validation, defaulting or conversion. The item's input values and its status fields sit
 * on the same object, so a single instance can hold both.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import java.io.Serializable;

public class LinkPayDetail implements Serializable {
    /**
     * Repeats the batch key at item level; nothing checks that it equals the batchSeqID of the
     * enclosing LinkPayRequestBody.
     */
    private String batchSeqID;
    private String detailSeqID;
    private String detailBizNo;
    /**
     * The income fields describe the receiving side as separate text values. None is required or
     * cross-checked here, so an empty incomeAccNo, for example, is stored as it is.
     */
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeType;
    private String incomeBankName;
    private String incomeBankAddress;
    private String incomeCountry;
    private String incomeProvince;
    private String incomeCity;
    private String incomeAreaCode;
    private String incomeCnapsCode;
    private String incomeSwiftCode;
    /**
     * Text that is not parsed here, so its scale and separators are whatever the caller supplies.
     * It is also not summed against LinkPayRequestBody.totalAmount.
     */
    private String amount;
    /**
     * A plain String rather than a date type, so no time format is enforced.
     */
    private String bookingTime;
    /**
     * urgent and force are boxed Boolean values that default to null rather than false. isUrgent
     * and isForce return that null, and unboxing it into a boolean, as in if (detail.isUrgent()),
     * throws NullPointerException.
     */
    private Boolean urgent;
    private Boolean force;
    private String explanation;
    /**
     * useCode and useCN are separate strings; nothing here derives one from the other.
     */
    private String useCode;
    private String useCN;
    private String mobile;
    private String email;
    /**
     * verifyField is an unchecked String like the rest; this class neither fills nor checks it.
     */
    private String verifyField;
    /**
     * reserved1 to reserved3 are named spare slots, while reserveds holds any number of further
     * values. They are independent, so setting one does not touch the others.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    /**
     * The array is stored and returned by reference, so a caller that changes an element after
     * setReserveds or getReserveds changes this object's value too; it is null until set.
     */
    private String[] reserveds;
    /**
     * ebSeqId, ebStatus and ebStatusMsg form one group, and bankBatchSeqId, bankDetailSeqId and
     * responseSerialNo another. No code here links them to each other or to the input fields.
     */
    private String ebSeqId;
    private String ebStatus;
    private String ebStatusMsg;
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String responseSerialNo;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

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

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public String getIncomeBankAddress() {
        return incomeBankAddress;
    }

    public void setIncomeBankAddress(String incomeBankAddress) {
        this.incomeBankAddress = incomeBankAddress;
    }

    public String getIncomeCountry() {
        return incomeCountry;
    }

    public void setIncomeCountry(String incomeCountry) {
        this.incomeCountry = incomeCountry;
    }

    public String getIncomeProvince() {
        return incomeProvince;
    }

    public void setIncomeProvince(String incomeProvince) {
        this.incomeProvince = incomeProvince;
    }

    public String getIncomeCity() {
        return incomeCity;
    }

    public void setIncomeCity(String incomeCity) {
        this.incomeCity = incomeCity;
    }

    public String getIncomeAreaCode() {
        return incomeAreaCode;
    }

    public void setIncomeAreaCode(String incomeAreaCode) {
        this.incomeAreaCode = incomeAreaCode;
    }

    public String getIncomeCnapsCode() {
        return incomeCnapsCode;
    }

    public void setIncomeCnapsCode(String incomeCnapsCode) {
        this.incomeCnapsCode = incomeCnapsCode;
    }

    public String getIncomeSwiftCode() {
        return incomeSwiftCode;
    }

    public void setIncomeSwiftCode(String incomeSwiftCode) {
        this.incomeSwiftCode = incomeSwiftCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public Boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public Boolean isForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVerifyField() {
        return verifyField;
    }

    public void setVerifyField(String verifyField) {
        this.verifyField = verifyField;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String[] getReserveds() {
        return reserveds;
    }

    public void setReserveds(String[] reserveds) {
        this.reserveds = reserveds;
    }

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getResponseSerialNo() {
        return responseSerialNo;
    }

    public void setResponseSerialNo(String responseSerialNo) {
        this.responseSerialNo = responseSerialNo;
    }
}
