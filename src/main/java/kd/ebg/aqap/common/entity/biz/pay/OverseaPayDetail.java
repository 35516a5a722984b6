package kd.ebg.aqap.common.entity.biz.pay;

/**
 * Extends a PayDetail payment line with the fields an overseas transfer needs, so one object
 * carries both the inherited fields (payee account, amount, status) and the cross-border ones.
 * Each added field is a plain string with a getter and a setter and no checks, so numbers, codes
 * and flags stay in whatever text form the caller supplies. An OverseaPayBody holds a list of
 * these objects. Because the class is a PayDetail subclass, an instance can also be passed
 * wherever a PayDetail is expected.
 */
public class OverseaPayDetail extends PayDetail {
    /**
     * The currency of this detail. It has no default, so null means none was set. Nothing here
     * relates it to payerFeeCurrency or proxyFeeCurrency, which are set separately.
     */
    private String payCurrency;
    /**
     * This is set independently of the inherited amount and of exchangeRate, because this class
     * computes nothing. If a caller relates them, for example 100.00 at a rate of 7.1 giving
     * 710.00, it must fill in each value itself, all as strings.
     */
    private String actualAmount;
    private String exchangeRate;
    private String exContract;
    /**
     * incomeAddress is a separate field from the inherited incomeBankAddress. Both can hold values
     * at once, and neither overrides the other.
     */
    private String incomeBankCode;
    private String incomeAddress;
    /**
     * Three levels of clearing code (code, branch and branch sub) are stored as independent
     * strings. Nothing enforces that a branch code comes with its parent code.
     */
    private String incomeBankLocalClearingCode;
    private String incomeBankLocalClearingBranchCode;
    private String incomeBankLocalClearingBranchsubCode;
    /**
     * Payer fee type, the account charged and its currency. These sit beside the batch-level
     * feeType in OverseaPayBody, and no code here decides which of the two applies.
     */
    private String payerFeeType;
    private String payerFeeAccNo;
    private String payerFeeCurrency;
    /**
     * Proxy account and bank details, plus the proxy's own fee type and fee currency. All are
     * optional strings with no cross-checks, so, for example, a proxy SWIFT code can be set
     * without any proxy account number.
     */
    private String proxyAccNo;
    private String proxyAccName;
    private String proxyBankCountry;
    private String proxyBankArea;
    private String proxyBankSwiftCode;
    private String proxyBankName;
    private String proxyBankAddress;
    private String proxyFeeType;
    private String proxyFeeCurrency;
    private String transactionRemarks;
    /**
     * Cheque type and usage, the delivery, payment and settlement methods, and the service level
     * are free strings. This class does not restrict any of them to a fixed set of values.
     */
    private String chequeType;
    private String chequeUsage;
    private String deliveryMethod;
    private String paymentMethod;
    private String settlementMethod;
    private String serviceLevel;
    /**
     * Receiver name and address are stored apart from the inherited incomeAccName, and both can be
     * filled at once.
     */
    private String receiverName;
    private String receiverAddress;
    /**
     * isNotify is a String, not a Boolean like the inherited urgent flag, so it keeps whatever
     * text the caller sets. The bene-prefixed fields beside it are likewise unchecked strings.
     */
    private String beneCountryCode;
    private String beneFPSId;
    private String beneEmail;
    private String isNotify;
    /**
     * applyName and applyPhone are plain strings, with no format check on the phone value.
     */
    private String applyName;
    private String applyPhone;

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getExContract() {
        return exContract;
    }

    public void setExContract(String exContract) {
        this.exContract = exContract;
    }

    public String getIncomeBankCode() {
        return incomeBankCode;
    }

    public void setIncomeBankCode(String incomeBankCode) {
        this.incomeBankCode = incomeBankCode;
    }

    public String getIncomeAddress() {
        return incomeAddress;
    }

    public void setIncomeAddress(String incomeAddress) {
        this.incomeAddress = incomeAddress;
    }

    public String getIncomeBankLocalClearingCode() {
        return incomeBankLocalClearingCode;
    }

    public void setIncomeBankLocalClearingCode(String incomeBankLocalClearingCode) {
        this.incomeBankLocalClearingCode = incomeBankLocalClearingCode;
    }

    public String getIncomeBankLocalClearingBranchCode() {
        return incomeBankLocalClearingBranchCode;
    }

    public void setIncomeBankLocalClearingBranchCode(String incomeBankLocalClearingBranchCode) {
        this.incomeBankLocalClearingBranchCode = incomeBankLocalClearingBranchCode;
    }

    public String getIncomeBankLocalClearingBranchsubCode() {
        return incomeBankLocalClearingBranchsubCode;
    }

    public void setIncomeBankLocalClearingBranchsubCode(String incomeBankLocalClearingBranchsubCode) {
        this.incomeBankLocalClearingBranchsubCode = incomeBankLocalClearingBranchsubCode;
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

    public String getTransactionRemarks() {
        return transactionRemarks;
    }

    public void setTransactionRemarks(String transactionRemarks) {
        this.transactionRemarks = transactionRemarks;
    }

    public String getChequeType() {
        return chequeType;
    }

    public void setChequeType(String chequeType) {
        this.chequeType = chequeType;
    }

    public String getChequeUsage() {
        return chequeUsage;
    }

    public void setChequeUsage(String chequeUsage) {
        this.chequeUsage = chequeUsage;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getBeneCountryCode() {
        return beneCountryCode;
    }

    public void setBeneCountryCode(String beneCountryCode) {
        this.beneCountryCode = beneCountryCode;
    }

    public String getBeneFPSId() {
        return beneFPSId;
    }

    public void setBeneFPSId(String beneFPSId) {
        this.beneFPSId = beneFPSId;
    }

    public String getBeneEmail() {
        return beneEmail;
    }

    public void setBeneEmail(String beneEmail) {
        this.beneEmail = beneEmail;
    }

    public String getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(String isNotify) {
        this.isNotify = isNotify;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }
}
