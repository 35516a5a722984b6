/*
 * Bank request for querying financing results; it carries only the batch sequence number that
 * names the batch to look up, plus the inherited header.
 */
package kd.ebg.aqap.business.financing.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankQueryFinancingRequest extends BankRequest {

	private String batchSeqId;

	public String getBatchSeqId() {
		return batchSeqId;
	}


	public void setBatchSeqId(String batchSeqId) {
		this.batchSeqId = batchSeqId;
	}
}
