/*
 * Response type for bank monitoring; it adds nothing to its parent.
 */
package kd.ebg.aqap.business.monitor.bank;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankMonitorResponse extends EBBankResponse {
}
