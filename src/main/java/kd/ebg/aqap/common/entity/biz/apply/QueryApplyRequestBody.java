/*
 * Body for QueryApplyRequest holding accNo and thirdVoucher as plain Strings, the same two field
 * names ApplyResponseBody returns; both stay null until set.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class QueryApplyRequestBody implements Serializable {
    private String accNo;
    private String thirdVoucher;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getThirdVoucher() {
        return thirdVoucher;
    }

    public void setThirdVoucher(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }
}
