package kd.ebg.aqap.common.entity.biz.listbanklogin;

import java.io.Serializable;

/**
 * Input for a login listing: a bank short name and a keyword string. Both are plain strings with
 * no checks, so either, or both, may be left null, and nothing here says which one takes priority.
 */
public class ListBankLoginRequestBody implements Serializable {
    private String bankShortName;
    private String bankKeyWords;

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankKeyWords() {
        return bankKeyWords;
    }

    public void setBankKeyWords(String bankKeyWords) {
        this.bankKeyWords = bankKeyWords;
    }
}
