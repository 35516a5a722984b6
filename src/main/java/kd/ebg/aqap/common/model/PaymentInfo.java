/*
 * Holds one bank payment record: routing data (customer, bank version, login, implementation class
 * names), batch and detail identifiers, payer, third-party, payee, proxy and agent details, and
 * the status, error, submit and sync values written back as the bank answers. Most properties are
 * plain private fields behind getters and setters. A later group is mirrored into the key-value
 * stores of ExtentableModel through getSys/setSys or getBiz/setBiz, and each read there refreshes
 * the field from the store. bankMsg combines the first bank response and the latest sync response
 * around a fixed separator, and bankMsgDetails splits that text back into localized sentences.
 * Several JSON-ignored alias getters expose the same fields under other names.
 */
package kd.ebg.aqap.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;

/**
 * Inherits getSys, setSys, getBiz and setBiz from ExtentableModel; only the properties whose
 * accessors call those methods are shared with the inherited stores, and all other state lives in
 * the fields of this class.
 */
public class PaymentInfo extends ExtentableModel implements Serializable {
    private String id;
    private String ebgID; //付款业务ID
    private Integer version;
    private String customID; //客户代码
    private String bankVersionID; //银行版本ID
    private String bankLoginID; //银行连接器ID
    private String bizType; //银行操作类型
    private String subBizType; //子银行操作类型
    private String implClassName; //实现类名
    private String queryImplClassName; //查询实现类名
    private String packageKey; //复函类型包标识
    private Integer totalCount; //总笔数
    private BigDecimal totalAmount; //总金额
    /**
     * batchSeqID and detailSeqID are each read by two getters, the ID-spelled one and a
     * JSON-ignored Id-spelled alias, but each has only the one ID-spelled setter.
     */
    private String batchSeqID; //批次ID
    private String detailSeqID; //包号
    private String detailBizNo; //单号
    private String insertBatchSeq; //录入批次号
    private LocalDateTime insertTime;
    private String requestSeq; //请求序列号
    private LocalDateTime requestTime;
    private LocalDateTime updateTime;
    private String updateBatchSeq; //更新批次号
    private String updateOperation; //更新操作
    private String verifyField; //校验字段
    //子业务台账
    private BigDecimal amount; //金额
    private String currency; //币别
    /**
     * useCN has two accessor pairs on this single field: getUseCN/setUseCN, and getUseCn/setUseCn,
     * which Jackson ignores.
     */
    private String useCode, useCN; //用途代码/用途中文
    private String explanation; //转账附言
    /**
     * These Boolean wrappers may stay null. For sameBank, sameCity, urgent, individual and merge
     * the is2 readers map null to false, while the plain getters return null unchanged; force has
     * no null-safe reader.
     */
    private Boolean sameBank; //直接贷记同行支付
    private Boolean sameCity; //直接贷记同城
    private Boolean urgent; //加急
    private Boolean individual; //对私标识
    private Boolean force; //实时
    private Boolean merge; //合并
    private String feeType; //费用类型
    private LocalDateTime bookingTime;
    private String emails, mobiles;
    private String accNo, accName;
    /**
     * Cached copy of the biz-store entry "payerAddress"; getPayerAddress overwrites this field
     * from the store on every call, so a value assigned to the field alone does not survive a
     * read.
     */
    private String payerAddress;
    private String bankName, bankAddress;
    private String areaCode;
    private String accDept, accCountry, accProvince, accCity;
    //二级账户（第三方付款）
    private String thirdAccNo, thirdAccName;
    private String thirdBankName, thirdBankAddress;
    private String thirdAreaCode;
    private String thirdAccDept;

    //收款账户
    private String incomeAccNo, incomeAccName;
    private String incomeBankName, incomeBankAddress;
    private String incomeAreaCode, incomeAccDept;
    private String incomeSwiftCode, incomeCnaps;//收款账户的swift代码和CNAPS代码
    //收款账户地址信息
    private String incomeCountry, incomeProvince, incomeCity, incomeAddress;
    private String incomeBankLocalClearingCode;  // 收款特有-收款账户银行本地清算号
    /**
     * status, statusName and StatusMsg describe the request itself. The back-prefixed group below
     * has the same shape and its own accessors, and backErrorMsg is the only member of it
     * shortened on set.
     */
    private Integer status;
    private String statusName;
    /**
     * The field name starts with a capital letter, but its accessors are
     * getStatusMsg/setStatusMsg, so bean tools such as Jackson see the property as statusMsg.
     */
    private String StatusMsg;
    private String bankStatus;
    /**
     * Holds the first bank response, optionally followed by BANK_MSG_SPLITOR and the latest sync
     * response. Only setBankMsg writes it, using merge rules; getBankMsg returns it raw and
     * bankMsgDetails formats it.
     */
    private String bankMsg;
    private String errorMsg;
    private String errorStack;
    private Integer backStatus;
    private String backStatusMsg;
    private String backBankStatus;
    private String backBankMsg;
    private String backErrorMsg;
    private String backErrorStack;
    private LocalDateTime packageTime;
    /**
     * bankBatchSeqID is returned by getBankBatchSeqID, getBankBatchSeqId and getPackageId alike;
     * bankDetailSeqID has both an ID and an Id getter.
     */
    private String bankBatchSeqID, bankDetailSeqID;
    private String bankSerialNo;
    private LocalDateTime lastSubmitTime;
    private String lastSubmitRequestReq;
    /**
     * submitCount has only plain accessors, while syncCount also has addSyncCount, which turns a
     * null count into 0 before later calls increment it.
     */
    private Integer submitCount;
    private LocalDateTime submitSuccessTime;
    private LocalDateTime lastSyncTime;
    private String lastSyncRequestReq;
    private Integer syncCount;
    private LocalDate payFinishDate;
    private Boolean toGiveUp;
    private String payerFeeType;
    private String payerFeeAccNo;
    private String payerFeeCurrency;
    private String exchangeRate;
    private BigDecimal actualAmount;
    private String payeeBankCode;       //收款行行号
    private String transactionRemarks;  //交易附言

    /**
     * Reads through getBiz instead of returning the field, so whatever the biz store holds under
     * "payerAddress" wins and the field is overwritten to match.
     */
    public String getPayerAddress() {
        this.payerAddress = this.getBiz("payerAddress");
        return this.payerAddress;
    }

    /**
     * Writes the field and the biz entry together, so the next getPayerAddress returns this value,
     * unless the store is changed by another path in between.
     */
    public void setPayerAddress(String payerAddress) {
        this.payerAddress = payerAddress;
        this.setBiz("payerAddress", payerAddress);
    }


    //代理行信息
    private String proxyAccNo, proxyAccName;
    private String proxyBankCountry, proxyBankArea;
    private String proxyBankSwiftCode, proxyBankName;
    private String proxyBankAddress;
    private String proxyFeeType;
    private String proxyFeeCurrency;
    private String payCurrency;
    private String exContract;
    private String bochkMessageBank;
    private String bbcCodeWords;
    private String bankRefID;
    //退票原因
    private String reason;
    private String operator;
    private Boolean toGround;
    private String isoCurrencyCode;
    private String isoCurrencyName;
    //支票类型
    private String chequeType;
    //付款方式
    private String paymentMethod;
    //结算方式
    private String settlementMethod;
    //交易种类
    private String deliveryMethod;
    //优先级
    private String serviceLevel;
    //对公对私
    private String toIndividual;
    //电汇信息传递区
    private String transUp;

    //联行行号
    private String clearingCode;
    //银行分行号
    private String clearingBranchCode;
    //银行分行号子code
    private String clearingBranchSubCode;
    //联动支付用
    private String linkpayType;
    //来源凭证号
    private String relativeId;
    //来源凭证明细号
    private String linkpayDetailSeqId;
    //第三方地址
    private String thirdAddress;
    //收款行的地方清算明细号
    private String incomeBankLocalClearingBranchCode;
    //收款行的地方清算分明细号
    private String incomeBankLocalClearingBranchSubCode;
    //首次银行响应与同步状态时银行响应之间的分隔符
    private static final String BANK_MSG_SPLITOR = "__KDSPLITOR__";
    // 代理人账号
    private String agentAccNo;
    private String agentAccName;
    private String agentBankCnaps;
    private String agentBankName;
    // 防重复
    private boolean idempotency;
    /**
     * kdFlagID is biz-store backed like payerAddress and incomeAddress. The agent, bene, notify,
     * paybill, apply, diff-currency, exchangeAccNo/exchangeAmount/exchangeCurrency, remitNo,
     * payerFeeAmount and idempotency properties use the sys store instead.
     */
    private String kdFlagID;
    private String beneCountryCode; //国家代码
    private String beneFPSId; //FPSId
    private String beneEmail; //电子邮箱
    /**
     * isNotify, isDiffCurrency and idempotency are kept in the sys store as the text "true" or
     * "false" and parsed back on each read.
     */
    private boolean isNotify; //通知标识
    private String paybillCreator; //付款创建者
    private String paybillAuditor; //付款审核者
    private String applyName; //申请人姓名
    private String applyPhone; //申请人电话
    private boolean isDiffCurrency; //是否兑换币种
    private String exchangeAccNo; //兑换账户号码
    /**
     * Kept as text, unlike amount and actualAmount, which are BigDecimal.
     */
    private String exchangeAmount; //兑换金额
    private String exchangeCurrency; //兑换钞汇标识
    private String remitNo; //汇款编号
    private String payerFeeAmount; //付款人费用金额

    /**
     * Leaves every field of this class at its default, which is null for the object fields and
     * false for the primitive booleans.
     */
    public PaymentInfo() {
    }

    /**
     * The sys-backed getters share one pattern: fetch the value from the superclass store under a
     * key equal to the property name, assign it to the field, and return it. The field is
     * therefore only a copy, current just after this getter or the setter has run.
     */
    public String getPayerFeeAmount() {
        payerFeeAmount = getSys("payerFeeAmount");
        return payerFeeAmount;
    }

    /**
     * Stores the value in both places. The key string here must match the getter's key exactly, or
     * reads would never see this write.
     */
    public void setPayerFeeAmount(String payerFeeAmount) {
        this.payerFeeAmount = payerFeeAmount;
        setSys("payerFeeAmount", payerFeeAmount);
    }

    public String getRemitNo() {
        remitNo = getSys("remitNo");
        return remitNo;
    }

    public void setRemitNo(String remitNo) {
        this.remitNo = remitNo;
        setSys("remitNo", remitNo);
    }

    /**
     * exchangeCurrency, exchangeAmount and exchangeAccNo use the same sys-store pattern with keys
     * equal to their property names; exchangeRate further down is a plain field.
     */
    public String getExchangeCurrency() {
        exchangeCurrency = getSys("exchangeCurrency");
        return exchangeCurrency;
    }

    public void setExchangeCurrency(String exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
        setSys("exchangeCurrency", exchangeCurrency);
    }


    public String getExchangeAmount() {
        exchangeAmount = getSys("exchangeAmount");
        return exchangeAmount;
    }

    public void setExchangeAmount(String exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
        setSys("exchangeAmount", exchangeAmount);
    }

    public String getExchangeAccNo() {
        exchangeAccNo = getSys("exchangeAccNo");
        return exchangeAccNo;
    }

    public void setExchangeAccNo(String exchangeAccNo) {
        this.exchangeAccNo = exchangeAccNo;
        setSys("exchangeAccNo", exchangeAccNo);
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. A stored "TRUE" reads
     * as true, "yes" or "1" read as false, and a null from the store also gives false.
     */
    public boolean isDiffCurrency() {
        isDiffCurrency = Boolean.parseBoolean(getSys("isDiffCurrency"));
        return isDiffCurrency;
    }

    /**
     * String.valueOf writes exactly "true" or "false", which isDiffCurrency parses back to the
     * same value; the setter name makes the bean property diffCurrency.
     */
    public void setDiffCurrency(boolean diffCurrency) {
        isDiffCurrency = diffCurrency;
        setSys("isDiffCurrency", String.valueOf(isDiffCurrency));
    }

    public String getApplyPhone() {
        applyPhone = getSys("applyPhone");
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
        setSys("applyPhone", applyPhone);
    }

    public String getApplyName() {
        applyName = getSys("applyName");
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
        setSys("applyName", applyName);
    }

    /**
     * paybillAuditor, paybillCreator, applyName and applyPhone are all sys-backed with keys equal
     * to their property names.
     */
    public String getPaybillAuditor() {
        paybillAuditor = getSys("paybillAuditor");
        return paybillAuditor;
    }

    public void setPaybillAuditor(String paybillAuditor) {
        this.paybillAuditor = paybillAuditor;
        setSys("paybillAuditor", paybillAuditor);
    }

    public String getPaybillCreator() {
        paybillCreator = getSys("paybillCreator");
        return paybillCreator;
    }

    public void setPaybillCreator(String paybillCreator) {
        this.paybillCreator = paybillCreator;
        setSys("paybillCreator", paybillCreator);
    }

    /**
     * Parses the sys entry "isNotify" the same way as isDiffCurrency, so any value other than a
     * case-insensitive "true" reads as false.
     */
    public boolean isNotify() {
        isNotify = Boolean.parseBoolean(getSys("isNotify"));
        return isNotify;
    }

    /**
     * Stores the flag as "true" or "false" under "isNotify", the same key isNotify reads.
     */
    public void setNotify(boolean notify) {
        isNotify = notify;
        setSys("isNotify", String.valueOf(notify));

    }

    public String getBeneEmail() {
        beneEmail = getSys("beneEmail");
        return beneEmail;
    }

    public void setBeneEmail(String beneEmail) {
        this.beneEmail = beneEmail;
        setSys("beneEmail", beneEmail);
    }

    /**
     * beneFPSId, beneEmail and beneCountryCode follow the sys-store pattern; nothing here checks
     * the format of the values.
     */
    public String getBeneFPSId() {
        beneFPSId = getSys("beneFPSId");
        return beneFPSId;
    }

    public void setBeneFPSId(String beneFPSId) {
        this.beneFPSId = beneFPSId;
        setSys("beneFPSId", beneFPSId);
    }

    public String getBeneCountryCode() {
        beneCountryCode = getSys("beneCountryCode");
        return beneCountryCode;
    }

    public void setBeneCountryCode(String beneCountryCode) {
        this.beneCountryCode = beneCountryCode;
        setSys("beneCountryCode", beneCountryCode);
    }

    public String getAgentAccName() {
        agentAccName = getSys("agentAccName");
        return agentAccName;
    }

    public void setAgentAccName(String agentAccName) {
        this.agentAccName = agentAccName;
        setSys("agentAccName", agentAccName);
    }

    public String getAgentBankCnaps() {
        agentBankCnaps = getSys("agentBankCnaps");
        return agentBankCnaps;
    }

    public void setAgentBankCnaps(String agentBankCnaps) {
        this.agentBankCnaps = agentBankCnaps;
        setSys("agentBankCnaps", agentBankCnaps);
    }


    /**
     * Uses this.getSys explicitly, which behaves the same as the unqualified calls in the other
     * agent accessors.
     */
    public String getAgentAccNo() {
        agentAccNo = this.getSys("agentAccNo");
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
        this.setSys("agentAccNo", agentAccNo);
    }

    public String getAgentBankName() {
        agentBankName = getSys("agentBankName");
        return agentBankName;
    }

    public void setAgentBankName(String agentBankName) {
        this.agentBankName = agentBankName;
        setSys("agentBankName", agentBankName);
    }

    /**
     * settlementMethod, toIndividual, the incomeBankLocalClearingBranch codes and thirdAddress are
     * plain fields and are not mirrored into any store.
     */
    public String getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

    public String getToIndividual() {
        return toIndividual;
    }

    /**
     * The only setter in this class that returns this, so calls can be chained; the other setters
     * return void.
     */
    public PaymentInfo setToIndividual(String toIndividual) {
        this.toIndividual = toIndividual;
        return this;
    }

    public String getIncomeBankLocalClearingBranchCode() {
        return incomeBankLocalClearingBranchCode;
    }

    public void setIncomeBankLocalClearingBranchCode(String incomeBankLocalClearingBranchCode) {
        this.incomeBankLocalClearingBranchCode = incomeBankLocalClearingBranchCode;
    }

    public String getIncomeBankLocalClearingBranchSubCode() {
        return incomeBankLocalClearingBranchSubCode;
    }

    public void setIncomeBankLocalClearingBranchSubCode(String incomeBankLocalClearingBranchSubCode) {
        this.incomeBankLocalClearingBranchSubCode = incomeBankLocalClearingBranchSubCode;
    }

    public String getThirdAddress() {
        return thirdAddress;
    }

    public void setThirdAddress(String thirdAddress) {
        this.thirdAddress = thirdAddress;
    }

    /**
     * Biz-backed like getPayerAddress: the stored "incomeAddress" entry replaces the field on each
     * call.
     */
    public String getIncomeAddress() {
        this.incomeAddress = this.getBiz("incomeAddress");
        return this.incomeAddress;
    }

    public void setIncomeAddress(String incomeAddress) {
        this.incomeAddress = incomeAddress;
        this.setBiz("incomeAddress", incomeAddress);
    }

    @JsonIgnore
    public String getBankBatchSeqId() {
        return bankBatchSeqID;
    }

    @JsonIgnore
    public String getBankDetailSeqId() {
        return bankDetailSeqID;
    }

    @JsonIgnore
    public String getBatchSeqId() {
        return batchSeqID;
    }

    @JsonIgnore
    public String getDetailSeqId() {
        return detailSeqID;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    /**
     * Another read-only name for bankBatchSeqID; setBankBatchSeqID is the only way to change the
     * value it returns.
     */
    @JsonIgnore
    public String getPackageId() {
        return bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    @JsonIgnore
    public String getUseCn() {
        return useCN;
    }

    @JsonIgnore
    public void setUseCn(String useCn) {
        this.useCN = useCn;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    /**
     * Null-safe view of sameBank: null and false both give false, and only a true value gives
     * true.
     */
    @JsonIgnore
    public boolean is2SameBank() {
        return this.sameBank == null ? false : this.sameBank;
    }

    @JsonIgnore
    public boolean is2Urgent() {
        return this.urgent == null ? false : this.urgent;
    }

    @JsonIgnore
    public boolean is2SameCity() {
        return this.sameCity == null ? false : this.sameCity;
    }

    /**
     * Returns a primitive without risk; unboxing getMerge() directly would throw a
     * NullPointerException when merge is null.
     */
    @JsonIgnore
    public boolean is2Merge() {
        return this.merge == null ? false : this.merge;
    }

    /**
     * Same null-to-false mapping for individual. toIndividual is a separate string field and does
     * not affect this result.
     */
    @JsonIgnore
    public boolean is2Individual() {
        return this.individual == null ? false : this.individual;
    }

    /**
     * Merges a new bank response into bankMsg instead of replacing it. The first response stays at
     * the front, and each later call replaces whatever followed the separator. Example: with "A"
     * stored, setBankMsg("B") gives "A__KDSPLITOR__B", then setBankMsg("C") gives
     * "A__KDSPLITOR__C".
     */
    public void setBankMsg(String newBankMsg) {
        // The first non-empty message is stored exactly as given; the 255-character cap applies
        // only on the merge path below.
        if (isEmpty(this.bankMsg))
            this.bankMsg = newBankMsg;
        else {
            // Skips the update when the new text already occurs anywhere in the combined message,
            // for example when the bank repeats its first answer or the last sync answer. An empty
            // new message is always contained, so it never changes a non-empty bankMsg.
            if (this.bankMsg.contains(newBankMsg))
                return;
            // Only the part before the first separator is kept, so older sync responses are
            // dropped rather than stacked.
            int index = bankMsg.indexOf(BANK_MSG_SPLITOR);
            String payBankMsg;
            if (index > -1) {
                payBankMsg = bankMsg.substring(0, index);
            } else {
                payBankMsg = this.bankMsg;
            }
            this.bankMsg = payBankMsg + BANK_MSG_SPLITOR + newBankMsg;
            // Keeps the first 255 characters. Example: a 240-character first response plus the
            // 13-character separator plus "TIMEOUT" is 260 characters, so it is cut to 255 and
            // ends in "TI".
            if (this.bankMsg.length() >= 255) {
                this.bankMsg = this.bankMsg.substring(0, 255);
            }
        }
    }

    /**
     * Turns bankMsg into display text. Empty or null gives "". Otherwise the first-response
     * sentence (resource PaymentInfo_2) is used, and the sync sentence (PaymentInfo_3) is appended
     * when text follows the separator; both patterns come from ResManager in the ebg-aqap-common
     * project.
     */
    public String bankMsgDetails() {
        if (isEmpty(this.bankMsg))
            return "";
        int index = bankMsg.indexOf(BANK_MSG_SPLITOR);
        String payBankMsg;
        String queryPayBankMsg;
        // Splits at the first separator only. Any later copy of the separator stays inside
        // queryPayBankMsg.
        if (index > -1) {
            payBankMsg = bankMsg.substring(0, index);
            queryPayBankMsg = bankMsg.substring(index + BANK_MSG_SPLITOR.length());
        } else {
            payBankMsg = this.bankMsg;
            queryPayBankMsg = null;
        }
        // A message ending with the separator, such as "A__KDSPLITOR__", has an empty tail and
        // gets the same one-part output as plain "A".
        if (isEmpty(queryPayBankMsg)) {
            return String.format(ResManager.loadKDString("首次银行响应：%s", "PaymentInfo_2", "ebg-aqap-common"), payBankMsg);
        } else {
            String details = String.format(ResManager.loadKDString("首次银行响应：%s", "PaymentInfo_2", "ebg-aqap-common"), payBankMsg)
                    + String.format(ResManager.loadKDString("；同步付款状态时银行响应：%s", "PaymentInfo_3", "ebg-aqap-common"), queryPayBankMsg);
            return details;
        }
    }

    /**
     * Only null and zero length count as empty; a string of spaces is treated as real content by
     * setBankMsg and bankMsgDetails.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEbgID() {
        return ebgID;
    }

    public void setEbgID(String ebgID) {
        this.ebgID = ebgID;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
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

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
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

    /**
     * The batch and detail identifiers have only these ID-spelled setters; their Id-spelled
     * getters are read-only aliases.
     */
    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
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

    public String getInsertBatchSeq() {
        return insertBatchSeq;
    }

    public void setInsertBatchSeq(String insertBatchSeq) {
        this.insertBatchSeq = insertBatchSeq;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public String getRequestSeq() {
        return requestSeq;
    }

    public void setRequestSeq(String requestSeq) {
        this.requestSeq = requestSeq;
    }

    public LocalDateTime getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(LocalDateTime requestTime) {
        this.requestTime = requestTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBatchSeq() {
        return updateBatchSeq;
    }

    public void setUpdateBatchSeq(String updateBatchSeq) {
        this.updateBatchSeq = updateBatchSeq;
    }

    public String getUpdateOperation() {
        return updateOperation;
    }

    public void setUpdateOperation(String updateOperation) {
        this.updateOperation = updateOperation;
    }

    public String getVerifyField() {
        return verifyField;
    }

    public void setVerifyField(String verifyField) {
        this.verifyField = verifyField;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public Boolean getSameBank() {
        return sameBank;
    }

    public void setSameBank(Boolean sameBank) {
        this.sameBank = sameBank;
    }

    public Boolean getSameCity() {
        return sameCity;
    }

    public void setSameCity(Boolean sameCity) {
        this.sameCity = sameCity;
    }

    public Boolean getUrgent() {
        return urgent;
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public Boolean getIndividual() {
        return individual;
    }

    public void setIndividual(Boolean individual) {
        this.individual = individual;
    }

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public Boolean getMerge() {
        return merge;
    }

    public void setMerge(Boolean merge) {
        this.merge = merge;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public LocalDateTime getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(LocalDateTime bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public String getMobiles() {
        return mobiles;
    }

    public void setMobiles(String mobiles) {
        this.mobiles = mobiles;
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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAccDept() {
        return accDept;
    }

    public void setAccDept(String accDept) {
        this.accDept = accDept;
    }

    public String getAccCountry() {
        return accCountry;
    }

    public void setAccCountry(String accCountry) {
        this.accCountry = accCountry;
    }

    public String getAccProvince() {
        return accProvince;
    }

    public void setAccProvince(String accProvince) {
        this.accProvince = accProvince;
    }

    public String getAccCity() {
        return accCity;
    }

    public void setAccCity(String accCity) {
        this.accCity = accCity;
    }

    public String getThirdAccNo() {
        return thirdAccNo;
    }

    public void setThirdAccNo(String thirdAccNo) {
        this.thirdAccNo = thirdAccNo;
    }

    public String getThirdAccName() {
        return thirdAccName;
    }

    public void setThirdAccName(String thirdAccName) {
        this.thirdAccName = thirdAccName;
    }

    public String getThirdBankName() {
        return thirdBankName;
    }

    public void setThirdBankName(String thirdBankName) {
        this.thirdBankName = thirdBankName;
    }

    public String getThirdBankAddress() {
        return thirdBankAddress;
    }

    public void setThirdBankAddress(String thirdBankAddress) {
        this.thirdBankAddress = thirdBankAddress;
    }

    public String getThirdAreaCode() {
        return thirdAreaCode;
    }

    public void setThirdAreaCode(String thirdAreaCode) {
        this.thirdAreaCode = thirdAreaCode;
    }

    public String getThirdAccDept() {
        return thirdAccDept;
    }

    public void setThirdAccDept(String thirdAccDept) {
        this.thirdAccDept = thirdAccDept;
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

    public String getIncomeAreaCode() {
        return incomeAreaCode;
    }

    public void setIncomeAreaCode(String incomeAreaCode) {
        this.incomeAreaCode = incomeAreaCode;
    }

    public String getIncomeAccDept() {
        return incomeAccDept;
    }

    public void setIncomeAccDept(String incomeAccDept) {
        this.incomeAccDept = incomeAccDept;
    }

    public String getIncomeSwiftCode() {
        return incomeSwiftCode;
    }

    public void setIncomeSwiftCode(String incomeSwiftCode) {
        this.incomeSwiftCode = incomeSwiftCode;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * Reads the capitalised StatusMsg field, which this getter and setStatusMsg are the only
     * accessors for.
     */
    public String getStatusMsg() {
        return StatusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        StatusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    /**
     * Returns the combined text raw, separator included; use bankMsgDetails for display, or split
     * on getBankMsgSplitor().
     */
    public String getBankMsg() {
        return bankMsg;
    }

    /**
     * errorMsg and errorStack are stored at full length, unlike backErrorMsg.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    public Integer getBackStatus() {
        return backStatus;
    }

    public void setBackStatus(Integer backStatus) {
        this.backStatus = backStatus;
    }

    public String getBackStatusMsg() {
        return backStatusMsg;
    }

    public void setBackStatusMsg(String backStatusMsg) {
        this.backStatusMsg = backStatusMsg;
    }

    public String getBackBankStatus() {
        return backBankStatus;
    }

    public void setBackBankStatus(String backBankStatus) {
        this.backBankStatus = backBankStatus;
    }

    public String getBackBankMsg() {
        return backBankMsg;
    }

    public void setBackBankMsg(String backBankMsg) {
        this.backBankMsg = backBankMsg;
    }

    public String getBackErrorMsg() {
        return backErrorMsg;
    }

    /**
     * Messages longer than 80 characters keep their first 80 and get "..." appended, so a
     * 100-character message is stored as 83 characters. Null and messages up to 80 characters are
     * stored unchanged.
     */
    public void setBackErrorMsg(String backErrorMsg) {
        if (backErrorMsg != null && backErrorMsg.length() > 80) {
            backErrorMsg = backErrorMsg.substring(0, 80) + "...";
        }
        this.backErrorMsg = backErrorMsg;
    }

    public String getBackErrorStack() {
        return backErrorStack;
    }

    public void setBackErrorStack(String backErrorStack) {
        this.backErrorStack = backErrorStack;
    }

    public LocalDateTime getPackageTime() {
        return packageTime;
    }

    public void setPackageTime(LocalDateTime packageTime) {
        this.packageTime = packageTime;
    }

    /**
     * The single setter behind getBankBatchSeqID, getBankBatchSeqId and getPackageId.
     */
    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public void setBankSerialNo(String bankSerialNo) {
        this.bankSerialNo = bankSerialNo;
    }

    public LocalDateTime getLastSubmitTime() {
        return lastSubmitTime;
    }

    public void setLastSubmitTime(LocalDateTime lastSubmitTime) {
        this.lastSubmitTime = lastSubmitTime;
    }

    public String getLastSubmitRequestReq() {
        return lastSubmitRequestReq;
    }

    public void setLastSubmitRequestReq(String lastSubmitRequestReq) {
        this.lastSubmitRequestReq = lastSubmitRequestReq;
    }

    /**
     * No increment helper exists for submitCount; callers set the new value directly.
     */
    public Integer getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(Integer submitCount) {
        this.submitCount = submitCount;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public LocalDateTime getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(LocalDateTime lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getLastSyncRequestReq() {
        return lastSyncRequestReq;
    }

    public void setLastSyncRequestReq(String lastSyncRequestReq) {
        this.lastSyncRequestReq = lastSyncRequestReq;
    }

    public Integer getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }

    /**
     * A null count becomes 0, not 1, and later calls add one each. From null, three calls leave 0,
     * 1 and then 2; setSyncCount can reset it.
     */
    public void addSyncCount() {
        if (this.syncCount == null) {
            this.syncCount = 0;
        } else {
            this.syncCount++;
        }
    }

    public LocalDate getPayFinishDate() {
        return payFinishDate;
    }

    public void setPayFinishDate(LocalDate payFinishDate) {
        this.payFinishDate = payFinishDate;
    }

    public Boolean getToGiveUp() {
        return toGiveUp;
    }

    public void setToGiveUp(Boolean toGiveUp) {
        this.toGiveUp = toGiveUp;
    }

    public String getPayerFeeType() {
        return payerFeeType;
    }

    public void setPayerFeeType(String payerFeeType) {
        this.payerFeeType = payerFeeType;
    }

    public String getPayerFeeAccNo() {
        return payerFeeAccNo;
    }

    public void setPayerFeeAccNo(String payerFeeAccNo) {
        this.payerFeeAccNo = payerFeeAccNo;
    }

    public String getPayerFeeCurrency() {
        return payerFeeCurrency;
    }

    public void setPayerFeeCurrency(String payerFeeCurrency) {
        this.payerFeeCurrency = payerFeeCurrency;
    }

    /**
     * Plain text field, separate from the sys-backed exchangeAmount, exchangeAccNo and
     * exchangeCurrency.
     */
    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getPayeeBankCode() {
        return payeeBankCode;
    }

    public void setPayeeBankCode(String payeeBankCode) {
        this.payeeBankCode = payeeBankCode;
    }

    public String getTransactionRemarks() {
        return transactionRemarks;
    }

    public void setTransactionRemarks(String transactionRemarks) {
        this.transactionRemarks = transactionRemarks;
    }

    public String getProxyAccNo() {
        return proxyAccNo;
    }

    public void setProxyAccNo(String proxyAccNo) {
        this.proxyAccNo = proxyAccNo;
    }

    public String getProxyAccName() {
        return proxyAccName;
    }

    public void setProxyAccName(String proxyAccName) {
        this.proxyAccName = proxyAccName;
    }

    public String getProxyBankCountry() {
        return proxyBankCountry;
    }

    public void setProxyBankCountry(String proxyBankCountry) {
        this.proxyBankCountry = proxyBankCountry;
    }

    public String getProxyBankArea() {
        return proxyBankArea;
    }

    public void setProxyBankArea(String proxyBankArea) {
        this.proxyBankArea = proxyBankArea;
    }

    public String getProxyBankSwiftCode() {
        return proxyBankSwiftCode;
    }

    public void setProxyBankSwiftCode(String proxyBankSwiftCode) {
        this.proxyBankSwiftCode = proxyBankSwiftCode;
    }

    public String getProxyBankName() {
        return proxyBankName;
    }

    public void setProxyBankName(String proxyBankName) {
        this.proxyBankName = proxyBankName;
    }

    public String getProxyBankAddress() {
        return proxyBankAddress;
    }

    public void setProxyBankAddress(String proxyBankAddress) {
        this.proxyBankAddress = proxyBankAddress;
    }

    public String getProxyFeeType() {
        return proxyFeeType;
    }

    public void setProxyFeeType(String proxyFeeType) {
        this.proxyFeeType = proxyFeeType;
    }

    public String getProxyFeeCurrency() {
        return proxyFeeCurrency;
    }

    public void setProxyFeeCurrency(String proxyFeeCurrency) {
        this.proxyFeeCurrency = proxyFeeCurrency;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getExContract() {
        return exContract;
    }

    public void setExContract(String exContract) {
        this.exContract = exContract;
    }

    public String getBochkMessageBank() {
        return bochkMessageBank;
    }

    public void setBochkMessageBank(String bochkMessageBank) {
        this.bochkMessageBank = bochkMessageBank;
    }

    public String getBbcCodeWords() {
        return bbcCodeWords;
    }

    public void setBbcCodeWords(String bbcCodeWords) {
        this.bbcCodeWords = bbcCodeWords;
    }

    /**
     * bankRefID is a plain field with no relation to bankSerialNo or the bank batch and detail IDs
     * in this class.
     */
    public String getBankRefID() {
        return bankRefID;
    }

    public void setBankRefID(String bankRefID) {
        this.bankRefID = bankRefID;
    }

    public Boolean getToGround() {
        return toGround;
    }

    public void setToGround(Boolean toGround) {
        this.toGround = toGround;
    }

    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }

    public void setIsoCurrencyCode(String isoCurrencyCode) {
        this.isoCurrencyCode = isoCurrencyCode;
    }

    public String getIsoCurrencyName() {
        return isoCurrencyName;
    }

    public void setIsoCurrencyName(String isoCurrencyName) {
        this.isoCurrencyName = isoCurrencyName;
    }

    public String getClearingCode() {
        return clearingCode;
    }

    public void setClearingCode(String clearingCode) {
        this.clearingCode = clearingCode;
    }

    public String getClearingBranchCode() {
        return clearingBranchCode;
    }

    public void setClearingBranchCode(String clearingBranchCode) {
        this.clearingBranchCode = clearingBranchCode;
    }

    public String getClearingBranchSubCode() {
        return clearingBranchSubCode;
    }

    public void setClearingBranchSubCode(String clearingBranchSubCode) {
        this.clearingBranchSubCode = clearingBranchSubCode;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getChequeType() {
        return chequeType;
    }

    public void setChequeType(String chequeType) {
        this.chequeType = chequeType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getTransUp() {
        return transUp;
    }

    public void setTransUp(String transUp) {
        this.transUp = transUp;
    }

    public String getLinkpayType() {
        return linkpayType;
    }

    public void setLinkpayType(String linkpayType) {
        this.linkpayType = linkpayType;
    }

    public String getRelativeId() {
        return relativeId;
    }

    public void setRelativeId(String relativeId) {
        this.relativeId = relativeId;
    }

    public String getLinkpayDetailSeqId() {
        return linkpayDetailSeqId;
    }

    public void setLinkpayDetailSeqId(String linkpayDetailSeqId) {
        this.linkpayDetailSeqId = linkpayDetailSeqId;
    }

    /**
     * Exposes the separator used by setBankMsg, so callers can split getBankMsg() themselves in
     * the same way as bankMsgDetails.
     */
    public static String getBankMsgSplitor() {
        return BANK_MSG_SPLITOR;
    }

    public String getIncomeBankLocalClearingCode() {
        return incomeBankLocalClearingCode;
    }

    public void setIncomeBankLocalClearingCode(String incomeBankLocalClearingCode) {
        this.incomeBankLocalClearingCode = incomeBankLocalClearingCode;
    }

    /**
     * Parses the sys entry "idempotency" on each call, so the result is false unless the store
     * holds a case-insensitive "true".
     */
    public boolean isIdempotency() {
        idempotency = Boolean.parseBoolean(this.getSys("idempotency"));
        return idempotency;
    }

    /**
     * Writes "true" or "false" under the same key isIdempotency reads.
     */
    public void setIdempotency(boolean idempotency) {
        this.idempotency = idempotency;
        setSys("idempotency", String.valueOf(idempotency));

    }

    /**
     * The parameter name differs from the property, but the value goes into the kdFlagID field and
     * the biz entry "kdFlagID", which getKdFlagID reads back.
     */
    public void setKdFlagID(String kdSeqID) {
        this.kdFlagID = kdSeqID;
        this.setBiz("kdFlagID", kdSeqID);
    }

    /**
     * Refreshes kdFlagID from the biz store before returning it, like the other biz-backed
     * getters.
     */
    public String getKdFlagID() {
        kdFlagID = this.getBiz("kdFlagID");
        return kdFlagID;
    }

    /**
     * reason and operator are plain fields with no store mirroring.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }


}
