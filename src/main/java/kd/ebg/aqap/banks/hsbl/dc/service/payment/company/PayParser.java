/*
 * Reads the bank's immediate reply to a BATCH_PAY submission and sets a first state on each
 * PaymentInfo in place. A BIZ_FAIL header fails the batch, and any other non-success header or an
 * empty list makes it UNKNOWN. Otherwise each returned entry is matched by its sequence and marked
 * SUBMITED when the bank reports it pending, or UNKNOWN for any other status. The bank's sequence
 * is stored in the payOrderNo system field, which the status query sends as serialNo when
 * isChooseEBG is false.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);

        // Unlike the query parser, a BIZ_FAIL header here sets the whole batch to FAIL.
        if ("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())) {//中心失败
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "",
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }


        // Any header code that is neither BIZ_FAIL nor BIZ_SUCCESS leaves the outcome open, so the
        // batch is set UNKNOWN.
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "",
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");

        List lists = rspPara.getChildren("list");//付款指令list列表
        if (null == lists || lists.size() < 1) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("返回报文list为空.",
                    "PayParser_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        // An entry whose sequence matches no payment is skipped without logging. Payments missing
        // from the list keep their current state.
        for (int i = 0; i < lists.size(); i++) {
            Element list = (Element) lists.get(i);
            String sequence = JDomUtils.getChildTextTrim(list, "sequence");//交易流水号
            String txStatus = JDomUtils.getChildTextTrim(list, "txStatus");//交易状态
            //银行待处理 BCC_PAY_SUBMT_SUCCESS
            //支付指令流水号ID不存在 BCC_PAY_ID_NOT_EXIST
            //交易成功 BCC_PAY_SUCCESS
            // 交易失败 BCC_PAY_FAIL
            Element status = JDomUtils.getChildElement(list, "status");//状态
            // The bank code comes from status/status and the message from status/msg; both are
            // passed on as the bank's response.
            String returnCode = JDomUtils.getChildTextTrim(status, "status");
            String returnMsg = JDomUtils.getChildTextTrim(status, "msg");
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, sequence);
            if (null != info) {
                // This is saved before the state is set, so every matched payment, pending or not,
                // carries the bank's sequence for the later query.
                PaymentInfoSysFiled.set(info,"payOrderNo", sequence);
                if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)) {//银行受理中，下一步再查
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                } else {
                    // Every other txStatus, BCC_PAY_SUCCESS included, is recorded as UNKNOWN at
                    // submission time.
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PayParser_4", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                }
            }
        }
    }
}
