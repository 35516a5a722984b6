/*
 * Bank response to a signing application that carries only the third voucher, which the
 * constructor sets and a setter can replace later.
 */
package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankApplyResponse extends EBBankResponse {
    private String thirdVoucher;

    public String getThirdVoucher() {
        return thirdVoucher;
    }

    public void setThirdVoucher(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }

    public EBBankApplyResponse(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }
}
