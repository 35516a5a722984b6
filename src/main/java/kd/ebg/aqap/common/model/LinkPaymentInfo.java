/*
 * Mutable bean for one link payment detail: its customer, business type and sub type, link pay
 * type, batch and detail identifiers, currency and amounts, a parent account and up to five child
 * accounts, payee data, fee, urgency and manual flags, purpose and contact text, ebStatus with its
 * message, five reserved strings, and insert and update times. It inherits Object's equals and
 * hashCode, so two instances are equal only when they are the same object. getEbSeqId is the one
 * derived value and returns id.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * 联动支付明细（实体 aqap_bd_linkpaymentinfo）：母账户经子账户向收款方付款，每步付款为一条 PaymentInfo
 */
public class LinkPaymentInfo {

    /**
     * Primary key of the record and also the value getEbSeqId returns, so setting id changes both.
     */
    private String id;
    private String customId;
    private String bizType;
    private String subBizType;
    private String linkpayType;
    /**
     * The batch-level and detail-level sequence ids and business numbers are independent Strings;
     * nothing here ties a detail to its batch or checks uniqueness.
     */
    private String batchSeqId;
    private String batchBizNo;
    private String detailSeqId;
    private String detailBizNo;
    /**
     * Stored separately from batchSeqId and never derived from it.
     */
    private String insertBatchSeq;
    private String currency;
    /**
     * totalCount is an Integer and may be null, while the amounts are BigDecimal. Nothing checks
     * that totalAmount equals the sum of detail amounts or that totalCount matches a count of
     * details.
     */
    private Integer totalCount;
    private BigDecimal totalAmount;
    /**
     * Compare amounts with compareTo rather than equals, because equals also weighs scale: 100.0
     * and 100.00 compare as 0 yet are not equal.
     */
    private BigDecimal amount;
    /**
     * One parent account and five fixed child slots rather than a list. Unused slots stay null,
     * and more than five child accounts cannot be held.
     */
    private String parentAcnt;
    private String childAcnt1;
    private String childAcnt2;
    private String childAcnt3;
    private String childAcnt4;
    private String childAcnt5;
    /**
     * The payee fields are optional Strings with no format checks here, so a CNAPS or SWIFT code
     * is stored exactly as set, including any surrounding spaces.
     */
    private String payeeAccNo;
    private String payeeAccName;
    private String payeeBankName;
    private String payeeBankAddr;
    private String payeeCnapsCode;
    private String payeeSwiftCode;
    private String payeeAreaCode;
    private String payeeCountry;
    private String payeeProvince;
    private String payeeCity;
    /**
     * Type codes are kept as Strings, not enums, so any value is accepted.
     */
    private String payeeType;
    private String feeType;
    /**
     * Boolean wrappers, so each has three states: true, false, and null when never set. Unboxing a
     * null into boolean, as in if (getUrgent()), throws NullPointerException.
     */
    private Boolean urgent;
    private Boolean forceManual;
    /**
     * useCode, useMsg and descMsg are separate free-text fields; none is filled from another.
     */
    private String useCode;
    private String useMsg;
    private String descMsg;
    private String mobile;
    private String email;
    /**
     * Free text kept as set; the class computes nothing into it, unlike BankInfo, whose
     * genVerifyCode builds a hash.
     */
    private String verifyField;
    /**
     * Despite the name this is a LocalDateTime, so it carries a time of day; it has no zone or
     * offset.
     */
    private LocalDateTime bookingDate;
    /**
     * Primitive boolean, unlike urgent and forceManual, so it reads false until set, and its
     * accessor is isIdempotency rather than getIdempotency.
     */
    private boolean idempotency;
    /**
     * Status and message are separate Strings; setting one does not change the other.
     */
    private String ebStatus;
    private String ebStatusMsg;
    /**
     * A third batch identifier, separate from batchSeqId and batchBizNo; none is derived from
     * another.
     */
    private String bankBatchSeqId;
    /**
     * Spelled reserved here, while ExtentableModel uses reversed. This class does not extend
     * ExtentableModel, so it has no getSys or getBiz, only these five plain slots.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    private String reserved5;
    /**
     * Neither time is set by this class; both stay null until a caller or mapper sets them.
     */
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getLinkpayType() {
        return linkpayType;
    }

    public void setLinkpayType(String linkpayType) {
        this.linkpayType = linkpayType;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getInsertBatchSeq() {
        return insertBatchSeq;
    }

    public void setInsertBatchSeq(String insertBatchSeq) {
        this.insertBatchSeq = insertBatchSeq;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getParentAcnt() {
        return parentAcnt;
    }

    public void setParentAcnt(String parentAcnt) {
        this.parentAcnt = parentAcnt;
    }

    public String getChildAcnt1() {
        return childAcnt1;
    }

    public void setChildAcnt1(String childAcnt1) {
        this.childAcnt1 = childAcnt1;
    }

    public String getChildAcnt2() {
        return childAcnt2;
    }

    public void setChildAcnt2(String childAcnt2) {
        this.childAcnt2 = childAcnt2;
    }

    public String getChildAcnt3() {
        return childAcnt3;
    }

    public void setChildAcnt3(String childAcnt3) {
        this.childAcnt3 = childAcnt3;
    }

    public String getChildAcnt4() {
        return childAcnt4;
    }

    public void setChildAcnt4(String childAcnt4) {
        this.childAcnt4 = childAcnt4;
    }

    public String getChildAcnt5() {
        return childAcnt5;
    }

    public void setChildAcnt5(String childAcnt5) {
        this.childAcnt5 = childAcnt5;
    }

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public String getPayeeBankAddr() {
        return payeeBankAddr;
    }

    public void setPayeeBankAddr(String payeeBankAddr) {
        this.payeeBankAddr = payeeBankAddr;
    }

    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
    }

    public String getPayeeSwiftCode() {
        return payeeSwiftCode;
    }

    public void setPayeeSwiftCode(String payeeSwiftCode) {
        this.payeeSwiftCode = payeeSwiftCode;
    }

    public String getPayeeAreaCode() {
        return payeeAreaCode;
    }

    public void setPayeeAreaCode(String payeeAreaCode) {
        this.payeeAreaCode = payeeAreaCode;
    }

    public String getPayeeCountry() {
        return payeeCountry;
    }

    public void setPayeeCountry(String payeeCountry) {
        this.payeeCountry = payeeCountry;
    }

    public String getPayeeProvince() {
        return payeeProvince;
    }

    public void setPayeeProvince(String payeeProvince) {
        this.payeeProvince = payeeProvince;
    }

    public String getPayeeCity() {
        return payeeCity;
    }

    public void setPayeeCity(String payeeCity) {
        this.payeeCity = payeeCity;
    }

    public String getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(String payeeType) {
        this.payeeType = payeeType;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public Boolean getUrgent() {
        return urgent;
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public Boolean getForceManual() {
        return forceManual;
    }

    public void setForceManual(Boolean forceManual) {
        this.forceManual = forceManual;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getUseMsg() {
        return useMsg;
    }

    public void setUseMsg(String useMsg) {
        this.useMsg = useMsg;
    }

    public String getDescMsg() {
        return descMsg;
    }

    public void setDescMsg(String descMsg) {
        this.descMsg = descMsg;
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

    public LocalDateTime getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(LocalDateTime bookingDate) {
        this.bookingDate = bookingDate;
    }

    public boolean isIdempotency() {
        return idempotency;
    }

    public void setIdempotency(boolean idempotency) {
        this.idempotency = idempotency;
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

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    public String getReserved5() {
        return reserved5;
    }

    public void setReserved5(String reserved5) {
        this.reserved5 = reserved5;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /** 银企流水号即记录 ID */
    public String getEbSeqId() {
        // Has no backing field and no setter, so bean introspection sees ebSeqId as read-only.
        // After setId("1001") this returns "1001", and it is null until id is set.
        return id;
    }
}
