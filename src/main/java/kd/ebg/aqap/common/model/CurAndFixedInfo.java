/*
 * Mutable record for one transfer between current, fixed-term and notice deposits, holding
 * account, amount, interest, date and status fields as plain getters and setters. A few helpers
 * add behaviour on top of that state. addSyncCount keeps a counter stored as a decimal String.
 * setReqNbrWithTag and getReqNbrWithoutTag join and split the request number around the "@CAF"
 * marker using detailBizNo. The isCTF-style checks compare subBizType to CurAndFixedBizType names.
 * get, getOrDefault and put treat reserved2 as a JSON map of extra parameters. detailBizNo must be
 * set before setReqNbrWithTag, and subBizType before any isXXX check.
 */
package kd.ebg.aqap.common.model;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;

import kd.bos.util.StringUtils;
import kd.ebg.aqap.common.constant.CurAndFixedBizType;

public class CurAndFixedInfo {
    private String id;

    private Integer version;

    private String customId;

    //批次号
    private String batchSeqId;

    //回单的BatchSeqId
    private String detailSeqId;

    //回单业务主键
    private String detailBizNo;

    //报文中的交易请求流水号
    private String reqNbr;

    //交易状态
    private String backBankStatus;

    //报文版本号
    private String bankVersion;

    //银行前置机编号
    private String bankLoginId;

    //同名转账的子业务类型
    private String subBizType;

    //实现类名
    private String implClassName;

    /**
     * 定期账号
     */
    private String fixedAccNo;

    /**
     * 业务类型
     */
    private String inftyp;

    private String notifyId;

    private String accNo;

    /**
     * Balances, amounts, rates and interest are held as Strings, so no numeric format or rounding
     * is enforced by this class.
     */
    private String accBal;

    //转账金额
    private String amount;

    private String currency;

    private String explanation;

    private String drawType;

    private String accName;

    private String acntBank;

    private String acntBankNo;

    private String fixedAccName;

    private String fixedAcntBank;

    private String fixedAcntBankNo;

    private String depositTermValue;

    private String nextDepositType;

    private String nextDepositTermValue;

    /**
     * Both the transaction date and time fields are full LocalDateTime values; nothing here keeps
     * them consistent with each other.
     */
    private LocalDateTime tranDate;

    private LocalDateTime tranTime;

    /**
     * Open, close, value and end dates are free-form Strings; their format is whatever the caller
     * stores.
     */
    private String openDate;

    private String closeDate;

    private String rateDate;

    private String endIntDate;

    private String endDate;

    private String expireOp;

    private String rate;

    /**
     * 利息字段
     */
    private String fixInt;

    private String fixTaxInt;
    private String fixActInt;
    private String closeInt;

    //我方的状态码
    private Integer status;

    private String statusMsg;

    private String statusName;

    //银行的状态码
    private String bankStatus;

    //银行的消息
    private String bankStatusMsg;

    //生成本条记录的时间
    private LocalDateTime insertTime;

    //真正的上送银行成功的时间
    private LocalDateTime submitSuccessTime;

    private String reserved1;

    //以JSON形式存放扩展参数，见get/put
    private String reserved2;

    private String reserved3;

    private String reserved4;

    private String reserved5;

    private LocalDateTime updateTime;

    //自己的错误码
    private String errorMsg;

    //银行错误信息
    private String bankMsg;

    //原始的银行错误信息
    private String backErrorMsg;

    /**
     * A separate Integer/String pair from status/statusMsg; this class never copies one pair into
     * the other.
     */
    private Integer backStatus;
    private String backStatusMsg;

    //价格单号
    private String priceNo;

    //同步次数
    private String syncCount;

    //请求流水号中的分隔标记
    private static final String TAG = "@CAF";

    public String getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(String syncCount) {
        this.syncCount = syncCount;
    }

    /**
     * The first call on a null counter sets it to "0", not "1"; each later call parses and adds
     * one, so "2" becomes "3".
     */
    public void addSyncCount() {
        if (syncCount == null) {
            this.setSyncCount("0");
        } else {
            // Throws NumberFormatException if syncCount was set to non-numeric text. At
            // "2147483647" the int addition wraps and stores "-2147483648".
            int i = Integer.parseInt(this.getSyncCount());
            this.setSyncCount(String.valueOf(i + 1));
        }
    }

    public String getPriceNo() {
        return priceNo;
    }

    public void setPriceNo(String priceNo) {
        this.priceNo = priceNo;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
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

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public String getBackErrorMsg() {
        return backErrorMsg;
    }

    public void setBackErrorMsg(String backErrorMsg) {
        this.backErrorMsg = backErrorMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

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

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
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

    public String getReqNbr() {
        return reqNbr;
    }

    public void setReqNbr(String reqNbr) {
        this.reqNbr = reqNbr;
    }

    public String getBackBankStatus() {
        return backBankStatus;
    }

    public void setBackBankStatus(String backBankStatus) {
        this.backBankStatus = backBankStatus;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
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

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getInftyp() {
        return inftyp;
    }

    public void setInftyp(String inftyp) {
        this.inftyp = inftyp;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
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

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getDrawType() {
        return drawType;
    }

    public void setDrawType(String drawType) {
        this.drawType = drawType;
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

    public LocalDateTime getTranDate() {
        return tranDate;
    }

    public void setTranDate(LocalDateTime tranDate) {
        this.tranDate = tranDate;
    }

    public LocalDateTime getTranTime() {
        return tranTime;
    }

    public void setTranTime(LocalDateTime tranTime) {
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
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

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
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

    /**
     * 将ReqNBR修改为  reqNbr@CAF+detailBizNo的格式
     */
    public void setReqNbrWithTag(String reqNbr) {
        // Appends the "@CAF" marker and the current detailBizNo, so "R001" with detailBizNo "D9"
        // gives "R001@CAFD9". If detailBizNo is still null, the text "null" is appended instead.
        String nReq = reqNbr + TAG + this.detailBizNo;
        this.setReqNbr(nReq);
    }

    public String getReqNbrWithoutTag() {
        // reqNbr must be non-null here, or contains throws NullPointerException.
        if (this.reqNbr.contains(TAG)) {
            // split takes a regex, but "@CAF" has no special characters, so it splits on the
            // literal marker and keeps the part before the first one: "R001@CAFD9" gives "R001".
            return reqNbr.split(TAG)[0];
        } else {
            return reqNbr;
        }
    }

    /**
     * These checks call equalsIgnoreCase on subBizType, so it must be set first or they throw
     * NullPointerException. Matching ignores case, so "x" and "X" both match a type whose
     * getName() returns "X".
     */
    public boolean isCTF() {
        return this.subBizType.equalsIgnoreCase(CurAndFixedBizType.CURRENT_TO_FIXED.getName());
    }

    public boolean isFTC() {
        return this.subBizType.equalsIgnoreCase(CurAndFixedBizType.FIXED_TO_CURRENT.getName());
    }

    public boolean isCTA() {
        return this.subBizType.equalsIgnoreCase(CurAndFixedBizType.CURRENT_TO_NOTICE.getName());
    }

    public boolean isATC() {
        return this.subBizType.equalsIgnoreCase(CurAndFixedBizType.NOTICE_TO_CURRENT.getName());
    }

    public boolean isWNB() {
        return this.subBizType.equalsIgnoreCase(CurAndFixedBizType.WITHDRAW_NTS_BAL.getName());
    }

    //读写reserved2中以JSON存放的扩展参数
    public String get(String key) {
        if (StringUtils.isEmpty(this.reserved2)) {
            return null;
        }
        // Throws fastjson's JSONException if reserved2 holds text that is not a JSON object.
        JSONObject obj = JSONObject.parseObject(this.reserved2);
        // fastjson's getString returns null for a missing key and the toString form for a
        // non-string value, so a stored number 5 comes back as "5".
        return obj.getString(key);
    }

    /**
     * Like get, but returns def both when reserved2 is empty and when the key is absent or maps to
     * null.
     */
    public String getOrDefault(String key, String def) {
        if (StringUtils.isEmpty(this.reserved2)) {
            return def;
        }
        JSONObject obj = JSONObject.parseObject(this.reserved2);
        String value = obj.getString(key);
        return value == null ? def : value;
    }

    /**
     * Read-modify-write of the whole reserved2 JSON: an empty reserved2 starts a fresh object,
     * otherwise the existing keys are kept.
     */
    public void put(String key, String value) {
        JSONObject obj;
        if (StringUtils.isEmpty(this.reserved2)) {
            obj = new JSONObject();
        } else {
            obj = JSONObject.parseObject(this.reserved2);
        }
        // Replaces any earlier value under the same key.
        obj.put(key, value);
        // Re-serialises the whole map into reserved2. With fastjson's default output, null values
        // are not written, so put(key, null) drops that key from the stored text.
        this.reserved2 = obj.toString();
    }


}
