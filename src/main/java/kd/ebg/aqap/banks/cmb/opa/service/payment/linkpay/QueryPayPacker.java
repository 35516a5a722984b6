/*
 * Builds the NTQRYLKP query message for the first payment in the array. It searches a one-day
 * window on the date the submission succeeded and looks up the payment by the reference that
 * PaymentUtil.getYurRef returns.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.ZoneId;
import java.util.Date;

import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

class QueryPayPacker {
    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        JSONObject bb1payqrx1 = new JSONObject();
        // Both dates come from the same submit time in the system time zone, so bgndat always
        // equals enddat. For example, a submission at 23:30 local time on one day puts that day in
        // both fields. The payment must therefore have a submit success time.
        Date date = Date.from(paymentInfos[0].getSubmitSuccessTime().atZone(ZoneId.systemDefault()).toInstant());
        bb1payqrx1.put("bgndat", DateTimeUtils.format(date, "yyyyMMdd"));
        date = Date.from(paymentInfos[0].getSubmitSuccessTime().atZone(ZoneId.systemDefault()).toInstant());
        bb1payqrx1.put("enddat", DateTimeUtils.format(date, "yyyyMMdd"));
        bb1payqrx1.put("refkey", PaymentUtil.getYurRef(paymentInfos[0]));//业务参考号

        JSONObject body = new JSONObject();

        JSONArray array = new JSONArray();
        array.add(bb1payqrx1);
        // The row is sent under the key ntqrylkpy1; the local variable name bb1payqrx1 does not
        // appear in the message.
        body.put("ntqrylkpy1", array);

        String bizCode = "NTQRYLKP";
        // Each query gets a fresh sequence number in its head.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());

        JSONObject request = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
