/*
 * Groups the bank versions that share one bank short name, along with a display name, a
 * description and name keywords. The lists are returned live rather than copied, and callers add
 * to them directly; BankBundleManager.register does this while holding the Bank's monitor.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行：同一银行简称下的各银行版本
 */
public class Bank {

    /**
     * Fixed at construction; BankBundleManager uses it as the key when it groups versions into
     * banks.
     */
    private final String bankShortName;
    private String bankName;
    private String bankDescription;
    /**
     * Plain ArrayLists need outside locking for concurrent writes, and register provides it by
     * synchronizing on this Bank.
     */
    private final List<String> bankNameKeyWords = new ArrayList<>(4);
    private final List<BankVersion> bankVersions = new ArrayList<>(2);

    public Bank(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankDescription() {
        return bankDescription;
    }

    public void setBankDescription(String bankDescription) {
        this.bankDescription = bankDescription;
    }

    public List<String> getBankNameKeyWords() {
        return bankNameKeyWords;
    }

    public List<BankVersion> getBankVersions() {
        return bankVersions;
    }
}
