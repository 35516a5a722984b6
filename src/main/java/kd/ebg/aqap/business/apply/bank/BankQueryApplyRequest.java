/*
 * Bank-side request for querying the result of a signing application, adding a voucher, a customer
 * ID and an account to the common BankRequest header.
 */
package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankQueryApplyRequest extends BankRequest {

	private String thirdVoucher;
	/**
	 * QueryApplyConvert fills this from the current EBContext custom ID, not from the incoming
	 * request body.
	 */
	private String zuID;
	private String accountNo;

	public String getThirdVoucher() {
		return thirdVoucher;
	}

	public void setThirdVoucher(String thirdVoucher) {
		this.thirdVoucher = thirdVoucher;
	}

	public String getZuID() {
		return zuID;
	}

	public void setZuID(String zuID) {
		this.zuID = zuID;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
}
