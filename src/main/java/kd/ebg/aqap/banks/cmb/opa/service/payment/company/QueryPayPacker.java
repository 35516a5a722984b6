/*
 * Builds the BB1PAYQR query message from the first payment only. The body holds a one-element
 * bb1payqrx1 array with business code N02030 and the payment's reference, wrapped in a head with a
 * fresh sequence number. Extra entries are ignored, and an empty array throws at paymentInfos[0].
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

class QueryPayPacker {
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

        JSONObject bb1payqrx1 = new JSONObject();
        bb1payqrx1.put("busCod", "N02030");
        // The query identifies the payment by the reference returned from PaymentUtil.getYurRef.
        bb1payqrx1.put("yurRef", PaymentUtil.getYurRef(paymentInfos[0]));
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        array.add(bb1payqrx1);
        body.put("bb1payqrx1", array);
        String bizCode = "BB1PAYQR";

        // Each query gets its own generated sequence in the head before MsgPacker produces the
        // string to send.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
