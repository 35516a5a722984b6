/*
 * Mutable holder for a bank version's identity and communication defaults; the fields are
 * protected so subclasses read them directly, and protocol, timeout and charset have only setters,
 * under names that differ from the fields.
 */
package kd.ebg.aqap.common.framework.bank.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行插件登记的银行版本信息与通讯基础参数（在 baseConfigInit / metaDataInit 中设置）
 */
public class BankMetaDataInfo {

    protected String bankVersionID;
    protected String bankName;
    protected String bankShortName;
    protected String bankVersionName;
    protected String description;
    /**
     * Starts as an empty list; the getter hands out this same list, so adding to it changes the
     * stored keywords, while setKeyNames replaces the list.
     */
    protected List<String> keyNames = new ArrayList<>(1);
    /**
     * These defaults hold until a setter runs: HTTP protocol, timeout 3 and UTF-8 charset; the
     * templates label timeout in minutes.
     */
    protected String protocol = "HTTP";
    protected int timeout = 3;
    protected String charset = "UTF-8";
    /**
     * Left unset, the int is 0 and the boolean is false.
     */
    protected int concurrentCount;
    protected boolean isConcurrentCountReadonly;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** 银行名称关键字，用于判断收款行是否同行 */
    public List<String> getKeyNames() {
        return keyNames;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public void setExchangeProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setCharSet(String charset) {
        this.charset = charset;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }
}
