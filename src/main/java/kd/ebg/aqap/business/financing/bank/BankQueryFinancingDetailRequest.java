/*
 * Holds the parameters for querying financing product details from a bank: the bank version and
 * login that pick the channel, a product code, and paging values.
 */
package kd.ebg.aqap.business.financing.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankQueryFinancingDetailRequest extends BankRequest {

    private String bankVersionID;
    private String bankLoginID;
    private String productCode;
    /**
     * These are primitive ints, so an unset page number or page size reads as 0 rather than null.
     */
    private int pageNum;
    private int pageSize;

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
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
}
