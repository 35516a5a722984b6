/*
 * EBResponse subtype that adds no members of its own.
 */
package kd.ebg.aqap.common.entity.biz.cert;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CertResponse extends EBResponse {
}
