/*
 * Bank-side balance query request that adds a date range, currency, extra data and an account list
 * to the shared request header it extends.
 */
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest extends BankRequest {
    private LocalDate startDate;
    private LocalDate endDate;
    /** 银行币别 */
    private String currency;
    private String extData;
    private List<BankAcnt> bankAcntList;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 银行币别：请求上设置的币别，未设置时取报文头的币别
     */
    public String getBankCurrency() {
        // A currency set on the request wins. Only null falls back to the header's bank currency,
        // so an empty string set here still overrides the header.
        return currency != null ? currency : getHeader().getBankCurrency();
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public List<BankAcnt> getBankAcntList() {
        return bankAcntList;
    }

    public void setBankAcntList(List<BankAcnt> bankAcntList) {
        this.bankAcntList = bankAcntList;
    }
}
