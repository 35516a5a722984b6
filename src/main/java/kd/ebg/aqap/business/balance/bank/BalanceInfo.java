/*
 * Holds one account's balance result as returned by a bank query. Amount fields start as null and
 * are filled by whichever parser builds the object. The ID starts as an empty string and the
 * balance time as the moment of creation, and a failed query for the account can be carried in the
 * error text.
 */
package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * description: 账户余额信息
 *
 */
public class BalanceInfo {

    /**
     * 余额对应的账户标识id
     */
    private String balanceID = "";

    /**
     * 余额账号
     */
    private BankAcnt bankAcnt;
    /**
     * 额外的账号信息
     */
    private String extraBankAcnt;

    /**
     * 账号对应的账户余额币种
     */
    private String bankCurrency;
    /**
     * 账户余额
     */
    private BigDecimal currentBalance;
    /**
     * 可用余额
     */
    private BigDecimal availableBalance;

    /**
     * 冻结余额
     */
    private BigDecimal freezeBalance;
    /**
     * 最后交易日的账户余额
     */
    private BigDecimal lastDayAvlBalance;

    /**
     * 余额时间
     */
    private LocalDateTime balanceDateTime = LocalDateTime.now();

    /**
     * 错误信息
     */
    private String error;

    /**
     * Returns "" rather than null when no ID was ever set.
     */
    public String getBalanceID() {
        return balanceID;
    }

    public void setBalanceID(String balanceID) {
        this.balanceID = balanceID;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    /**
     * Stays null until a parser sets it, so callers must handle a missing amount.
     */
    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getLastDayAvlBalance() {
        return lastDayAvlBalance;
    }

    public void setLastDayAvlBalance(BigDecimal lastDayAvlBalance) {
        this.lastDayAvlBalance = lastDayAvlBalance;
    }

    /**
     * Unless a parser sets it, this is the time the object was created, not a time reported by the
     * bank.
     */
    public LocalDateTime getBalanceDateTime() {
        return balanceDateTime;
    }

    public void setBalanceDateTime(LocalDateTime balanceDateTime) {
        this.balanceDateTime = balanceDateTime;
    }

    /**
     * Null when no error was recorded for this account.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getExtraBankAcnt() {
        return extraBankAcnt;
    }

    public void setExtraBankAcnt(String extraBankAcnt) {
        this.extraBankAcnt = extraBankAcnt;
    }

    /**
     * Like the other amounts, null unless a bank reply provided it.
     */
    public BigDecimal getFreezeBalance() {
        return freezeBalance;
    }

    public void setFreezeBalance(BigDecimal freezeBalance) {
        this.freezeBalance = freezeBalance;
    }
}
