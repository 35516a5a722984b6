/*
 * Request that adds no fields of its own to EBRequest.
 */
package kd.ebg.aqap.common.entity.biz.syncaccount;

import kd.ebg.egf.common.entity.base.EBRequest;

public class SyncAccountRequest extends EBRequest {
}
