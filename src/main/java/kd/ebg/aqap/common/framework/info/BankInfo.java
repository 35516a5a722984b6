/*
 * Mutable data holder for one bank: name, short name, description, name keywords and the details
 * of each of its versions. Getters and setters do no checks. Lists are held by reference rather
 * than copied, and every field stays null until set.
 */
package kd.ebg.aqap.common.framework.info;

import java.util.List;

public class BankInfo {

    private String bankName;
    private String bankShortName;
    private String bankDescription;
    private List<String> bankNameKeyWords;
    /**
     * Per-version details nest here, so through BankVersionInfo a BankInfo sits at the top of a
     * tree that reaches down to BizInfo and BankImplInfo.
     */
    private List<BankVersionInfo> versionInfos;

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

    public String getBankDescription() {
        return bankDescription;
    }

    public void setBankDescription(String bankDescription) {
        this.bankDescription = bankDescription;
    }

    public List<String> getBankNameKeyWords() {
        return bankNameKeyWords;
    }

    public void setBankNameKeyWords(List<String> bankNameKeyWords) {
        this.bankNameKeyWords = bankNameKeyWords;
    }

    public List<BankVersionInfo> getVersionInfos() {
        return versionInfos;
    }

    public void setVersionInfos(List<BankVersionInfo> versionInfos) {
        this.versionInfos = versionInfos;
    }
}
