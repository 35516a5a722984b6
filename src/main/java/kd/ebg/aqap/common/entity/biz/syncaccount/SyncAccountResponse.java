/*
 * Response that adds no fields of its own to EBResponse.
 */
package kd.ebg.aqap.common.entity.biz.syncaccount;

import kd.ebg.egf.common.entity.base.EBResponse;

public class SyncAccountResponse extends EBResponse {
}
