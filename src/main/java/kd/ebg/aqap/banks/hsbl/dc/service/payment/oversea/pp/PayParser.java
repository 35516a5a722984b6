/*
 * Applies the bank's reply to a payment submission onto the PaymentInfo array in place. After the
 * header check, each list entry is matched by its sequence value, and its txStatus sets SUBMITED,
 * FAIL or UNKNOWN. A header failure or an empty list sets the whole array at once.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {

    /**
     * 解析支付返回报文
     *
     * @param paymentInfos 进行支付的付款记录
     * @param responseXML  银行返回报文
     */
    public void parsePay(PaymentInfo[] paymentInfos, String responseXML) throws EBServiceException {
        // The reply must parse as XML in the request context charset. Once the header reports
        // success, body and rspPara are required elements.
        Element root = JDomUtils.string2Root(responseXML, RequestContextUtils.getCharset());
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        // A BIZ_FAIL header marks every payment FAIL with an empty message. Any other non-success
        // code, including null, leaves them UNKNOWN.
        if ("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())) {
            // Step1: 网银专业版接口调用失败判断
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        List lists = rspPara.getChildren("list");
        //返回报文无list节点或list为0
        if (null == lists || lists.size() < 1) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("返回报文list为空.", "PayParser_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        for (int i = 0; i < lists.size(); i++) {
            Element list = (Element) lists.get(i);
            //交易流水号
            String sequence = JDomUtils.getChildTextTrim(list, "sequence");
            //交易状态
            String txStatus = JDomUtils.getChildTextTrim(list, "txStatus");
            //返回结果信息
            Element status = JDomUtils.getChildElement(list, "status");
            String returnCode = JDomUtils.getChildTextTrim(status, "status");
            String returnMsg = JDomUtils.getChildTextTrim(status, "status");

            //获取当前流水的PaymentInfo
            //PaymentInfo必须先存在，后返回结果
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, sequence);
            // Only BCC_PAY_FAIL is final here. BCC_PAY_SUBMT_SUCCESS and every other status leave
            // the outcome to a later status query.
            if (null != info) {
                if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)) {
                    // 下次同步交易状态
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                } else if ("BCC_PAY_FAIL".equalsIgnoreCase(txStatus)) {
                    // 付款最终失败
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PayParser_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                } else {
                    // 付款结果未知，后续查询时或确定最终状态
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PayParser_4", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                }
            }
        }
    }

}
