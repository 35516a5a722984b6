/*
 * Builds the NTAGCINY status query for a payment batch under business code N03020. The query is
 * keyed by the first payment's bank reference and the calendar day that payment was successfully
 * submitted.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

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
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 按业务参考号及提交成功日期组装查询报文
 */
class QueryPayPacker {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

    public String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        JSONObject ntagcinyx1 = new JSONObject();
        ntagcinyx1.put("buscod", "N03020");
        // The whole batch is queried by the first payment's reference alone.
        String yurRef = paymentInfos[0].getBankRefID();
        if (StringUtils.isEmpty(yurRef)) {
            // 未记录银行参考号时重新生成
            if (paymentInfos.length == 1) {//单笔
                // When no reference was stored, it is rebuilt from the payment count. One payment
                // uses its own yurref from PaymentUtil, and several use the batch sequence id.
                yurRef = PaymentUtil.getYurRef(paymentInfos[0]);
            } else {
                yurRef = PaymentUtil.getBankBatchSeqId(paymentInfos);
            }
        }
        ntagcinyx1.put("yurref", yurRef);
        // The start and end dates are the same day: the submit-success time converted through the
        // server's default zone. For this, getSubmitSuccessTime must be set.
        ntagcinyx1.put("bgndat", DateUtil.formatDate(Date.from(paymentInfos[0].getSubmitSuccessTime().atZone(ZoneId.systemDefault()).toInstant())));
        ntagcinyx1.put("enddat", DateUtil.formatDate(Date.from(paymentInfos[0].getSubmitSuccessTime().atZone(ZoneId.systemDefault()).toInstant())));
        JSONObject body = new JSONObject();
        body.put("ntagcinyx1", ntagcinyx1);
        String bizCode = "NTAGCINY";
        // Each query gets a fresh sequence number in its head.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
