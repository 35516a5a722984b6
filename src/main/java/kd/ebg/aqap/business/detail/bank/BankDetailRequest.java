/*
 * Bank-side detail query filled by DetailMethod.queryFromBank. It adds the date range, client
 * paging values, bank currency code, extra data and serial number to the shared request header.
 */
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankDetailRequest extends BankRequest {
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Page values come from the client body after defaults are applied, so they are at least 1
     * when DetailMethod sets them.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Holds the already converted bank currency code; queryFromBank writes the same value into the
     * header.
     */
    private String bankCurrency;
    private String extData;
    private String serialNo;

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

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
