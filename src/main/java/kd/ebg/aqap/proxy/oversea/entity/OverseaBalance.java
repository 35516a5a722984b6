/*
 * Holds one account balance read from a statement. number and currency identify the account, and
 * balanceDate gives the day. AbstractSwiftStatementHandler fills customId and bankVersionId before
 * saving. id is empty for a new balance; OverseaBalanceRepository.save sets it when a row for the
 * same customer, bank version, account, currency and date already exists, so the save rewrites
 * that row.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * 境外银行对账单（MT940）给出的账户余额（实体 aqap_oversea_balance）：期末账面余额、期末可用余额、期初余额及余额日期
 */
public class OverseaBalance {

    /**
     * Null for a new balance; copied from the matching stored row by
     * OverseaBalanceRepository.save.
     */
    private String id;
    private String customId;
    private String bankVersionId;
    /**
     * Account number; together with customId, bankVersionId and currency it selects the rows the
     * repository matches.
     */
    private String number;
    private String currency;
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
    private BigDecimal lastDayBalance;
    /**
     * Converted with ModelRowMapper.toDate and compared for equality when saving, and sorted
     * descending in getLastestBalance, so the same statement day must give the same value each
     * time to hit the stored row.
     */
    private LocalDateTime balanceDate;
    private String updateSource;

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

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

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

    public BigDecimal getLastDayBalance() {
        return lastDayBalance;
    }

    public void setLastDayBalance(BigDecimal lastDayBalance) {
        this.lastDayBalance = lastDayBalance;
    }

    public LocalDateTime getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(LocalDateTime balanceDate) {
        this.balanceDate = balanceDate;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }
}
