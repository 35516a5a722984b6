/*
 * Holds the products found by a query as a list of FinancingProductDetail. The list is stored and
 * returned by reference and is null until set.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;
import java.util.List;

public class QueryFinancingResponseBody implements Serializable {
    private List<FinancingProductDetail> details;

    public List<FinancingProductDetail> getDetails() {
        return details;
    }

    public void setDetails(List<FinancingProductDetail> details) {
        this.details = details;
    }
}
