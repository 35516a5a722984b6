/*
 * Holds the filters for a product query: two identifiers, a product code and a page size.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;

public class QueryFinancingRequestBody implements Serializable {
    private String bankVersionID;
    private String bankLoginID;
    private String productCode;
    /**
     * An int that is 0 unless setPageSize is called. No range check is made here, so negative or
     * zero values pass through unchanged.
     */
    private int pageSize;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
