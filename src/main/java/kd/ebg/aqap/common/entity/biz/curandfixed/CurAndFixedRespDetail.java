/*
 * Serializable detail row for a result, with forty String fields and plain accessors. It repeats
 * the identifiers and both account blocks of CurAndFixedReqDetail, and adds batchSeqID and opType.
 * Further fields hold accBal, fixedNo, the advise pair, transaction and account dates, expireOp, a
 * rate, several amount fields and two status-and-message pairs, ending with notifyId. No field is
 * computed from another, and no format is enforced. Every unset field reads null, so readers must
 * expect null anywhere, and copying from a request detail means setting each shared field one by
 * one.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;

public class CurAndFixedRespDetail implements Serializable {
    /**
     * batchSeqID has no counterpart in CurAndFixedReqDetail; together with detailSeqID it matches
     * the identifier pair in CafStatusDetail.
     */
    private String batchSeqID;
    private String detailSeqID;
    private String detailBizNo;
    private String reqNbr;
    /**
     * opType is free text with no fixed set of accepted values here.
     */
    private String opType;
    private String accNo;
    private String accName;
    private String acntBank;
    private String acntBankNo;
    /**
     * accBal and amount are both Strings stored verbatim. A caller comparing them must parse both;
     * for example, "500.00" and "500" are equal as numbers but not as Strings.
     */
    private String accBal;
    private String amount;
    private String currency;
    /**
     * The fixed-prefixed fields mirror the plain account block and are set separately; fixedNo is
     * an extra identifier alongside them.
     */
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;
    private String fixedNo;
    /**
     * adviseAccNo and advisef are kept as given, with no link enforced between them.
     */
    private String adviseAccNo;
    private String advisef;
    private String depositTermValue;
    private String nextDepositType;
    private String nextDepositTermValue;
    /**
     * Date and time are split into two Strings with no enforced format. A combined timestamp must
     * be built by the reader from both fields.
     */
    private String tranDate;
    private String tranTime;
    /**
     * openDate, closeDate, rateDate, endIntDate and endDate are independent text fields. Nothing
     * checks their order, so for example endDate may read earlier than openDate if supplied that
     * way.
     */
    private String openDate;
    private String closeDate;
    private String rateDate;
    private String endIntDate;
    private String endDate;
    /**
     * expireOp is free text; no accepted values are checked here.
     */
    private String expireOp;
    /**
     * rate, fixInt, fixTaxInt, fixActInt and closeInt are all Strings. No arithmetic relation
     * among them is computed or checked here, so any such rule must be applied by the caller after
     * parsing.
     */
    private String rate;
    private String fixInt;
    private String fixTaxInt;
    private String fixActInt;
    private String closeInt;
    /**
     * status with statusMsg and bankStatus with bankStatusMsg are two separate code-and-message
     * pairs. Neither pair is derived from the other, and nothing keeps a message in step with its
     * code.
     */
    private String status;
    private String statusMsg;
    private String bankStatus;
    private String bankStatusMsg;
    /**
     * notifyId is a plain identifier string, null until set.
     */
    private String notifyId;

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

    public String getReqNbr() {
        return reqNbr;
    }

    public void setReqNbr(String reqNbr) {
        this.reqNbr = reqNbr;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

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

    public String getAcntBank() {
        return acntBank;
    }

    public void setAcntBank(String acntBank) {
        this.acntBank = acntBank;
    }

    public String getAcntBankNo() {
        return acntBankNo;
    }

    public void setAcntBankNo(String acntBankNo) {
        this.acntBankNo = acntBankNo;
    }

    public String getAccBal() {
        return accBal;
    }

    public void setAccBal(String accBal) {
        this.accBal = accBal;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getFixedAccName() {
        return fixedAccName;
    }

    public void setFixedAccName(String fixedAccName) {
        this.fixedAccName = fixedAccName;
    }

    public String getFixedAcntBank() {
        return fixedAcntBank;
    }

    public void setFixedAcntBank(String fixedAcntBank) {
        this.fixedAcntBank = fixedAcntBank;
    }

    public String getFixedAcntBankNo() {
        return fixedAcntBankNo;
    }

    public void setFixedAcntBankNo(String fixedAcntBankNo) {
        this.fixedAcntBankNo = fixedAcntBankNo;
    }

    public String getFixedNo() {
        return fixedNo;
    }

    public void setFixedNo(String fixedNo) {
        this.fixedNo = fixedNo;
    }

    public String getAdviseAccNo() {
        return adviseAccNo;
    }

    public void setAdviseAccNo(String adviseAccNo) {
        this.adviseAccNo = adviseAccNo;
    }

    public String getAdvisef() {
        return advisef;
    }

    public void setAdvisef(String advisef) {
        this.advisef = advisef;
    }

    public String getDepositTermValue() {
        return depositTermValue;
    }

    public void setDepositTermValue(String depositTermValue) {
        this.depositTermValue = depositTermValue;
    }

    public String getNextDepositType() {
        return nextDepositType;
    }

    public void setNextDepositType(String nextDepositType) {
        this.nextDepositType = nextDepositType;
    }

    public String getNextDepositTermValue() {
        return nextDepositTermValue;
    }

    public void setNextDepositTermValue(String nextDepositTermValue) {
        this.nextDepositTermValue = nextDepositTermValue;
    }

    public String getTranDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getTranTime() {
        return tranTime;
    }

    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getRateDate() {
        return rateDate;
    }

    public void setRateDate(String rateDate) {
        this.rateDate = rateDate;
    }

    public String getEndIntDate() {
        return endIntDate;
    }

    public void setEndIntDate(String endIntDate) {
        this.endIntDate = endIntDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getExpireOp() {
        return expireOp;
    }

    public void setExpireOp(String expireOp) {
        this.expireOp = expireOp;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getFixInt() {
        return fixInt;
    }

    public void setFixInt(String fixInt) {
        this.fixInt = fixInt;
    }

    public String getFixTaxInt() {
        return fixTaxInt;
    }

    public void setFixTaxInt(String fixTaxInt) {
        this.fixTaxInt = fixTaxInt;
    }

    public String getFixActInt() {
        return fixActInt;
    }

    public void setFixActInt(String fixActInt) {
        this.fixActInt = fixActInt;
    }

    public String getCloseInt() {
        return closeInt;
    }

    public void setCloseInt(String closeInt) {
        this.closeInt = closeInt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }
}
