/*
 * Request body naming a list of accounts with a single currency and month. Its fields are a subset
 * of those in BalanceReconciliationRequestBody, without checkStatus.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import java.io.Serializable;
import java.util.List;

public class BalanceStatementRequestBody implements Serializable {
    /**
     * The list reference is stored as given; a null or empty list is passed through unchanged.
     */
    private List<String> accNos;
    private String currency;
    private String month;

    public List<String> getAccNos() {
        return accNos;
    }

    public void setAccNos(List<String> accNos) {
        this.accNos = accNos;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
