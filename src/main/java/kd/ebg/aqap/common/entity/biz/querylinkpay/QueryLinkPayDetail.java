/*
 * Inherits every field of LinkPayDetail unchanged, giving query results their own type.
 */
package kd.ebg.aqap.common.entity.biz.querylinkpay;

import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;

public class QueryLinkPayDetail extends LinkPayDetail {
}
