/*
 * Turns the bank's XML reply to a batch payment-status query into a state on each PaymentInfo,
 * updating the objects in place. parseQueryPay reads the header through HSBL_DC_Parser. For each
 * returned list entry it finds the matching payment with chooseQuery and maps its txStatus to
 * SUCCESS, FAIL, SUBMITED or UNKNOWN. A final pass turns any payment still SUBMITED whose submit
 * time is past the configured limit into UNKNOWN. chooseQuery keys on the same identifier that
 * QueryPayPacker puts in serialNo, so both must follow the same BankBusinessConfig.isChooseEBG
 * rule.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {//解析付款交易结果查询
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * The passed array is changed in place, so the caller reads results from the same objects
     * rather than from a return value. Header codes are checked before the body is read, so a
     * reply that is not BIZ_SUCCESS never needs a body element.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);//除业务成功外，一律置为未知
        // A business failure of the query itself says nothing about the payments, so every payment
        // is set UNKNOWN rather than FAIL.
        if ("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "",
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }

        if ("BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {

            Element body = JDomUtils.getChildElementNotNull(root, "body");

            Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");

            List lists = rspPara.getChildren("list");//付款指令list列表
            // An empty list gives no per-payment status, so the whole batch becomes UNKNOWN with
            // an explanatory message.
            if (null == lists || lists.size() == 0) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("返回报文list为空.", "QueryPayParser_2",
                                "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());

                return;
            }
            // Entries are handled one by one. A serialNo that matches no payment is only logged,
            // and payments the bank leaves out keep whatever state they already had.
            for (int i = 0; i < lists.size(); i++) {
                Element list = (Element) lists.get(i);
                String serialNo = JDomUtils.getChildTextTrim(list, "serialNo");//付款指令流水号
                String txStatus = JDomUtils.getChildTextTrim(list, "txStatus");//交易状态
                Element status = JDomUtils.getChildElement(list, "status");//状态
                String returnMsg = JDomUtils.getChildTextTrim(status, "msg");
                //银行待处理 BCC_PAY_SUBMT_SUCCESS
                //支付指令流水号ID不存在 BCC_PAY_ID_NOT_EXIST
                //交易成功 BCC_PAY_SUCCESS
                // 交易失败 BCC_PAY_FAIL
                PaymentInfo info = chooseQuery(paymentInfos,serialNo);
                if(null == info) {//未匹配
                    logger.error("未匹配到流水号" + serialNo + "的付款记录");
                }else if ("BCC_PAY_SUCCESS".equalsIgnoreCase(txStatus)){
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", txStatus, returnMsg);
                }
                else if ("BCC_PAY_ID_NOT_EXIST".equalsIgnoreCase(txStatus)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", txStatus, returnMsg);
                } else if ("BCC_PAY_FAIL".equalsIgnoreCase(txStatus)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", txStatus, returnMsg);
                } else if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)) {
                    //提交时间超过限定时间则当做未知
                    if (BankBusinessConfig.isPayStateTimeout(Date.from(Instant.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()))))) {//已超时
                        EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", txStatus, returnMsg);
                    } else {
                        EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", txStatus, returnMsg);
                    }
                } else {//其他状态
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", txStatus, returnMsg);
                }

            }
            // This second pass covers every payment, not just those in the reply. So a payment
            // that was already SUBMITED and is absent from this reply can also time out. Status is
            // compared by its numeric id.
            for (PaymentInfo info : paymentInfos) {
                //如果为已提交且超过限定时间则设置状态未知
                if (PaymentState.SUBMITED.getId() == info.getStatus().intValue() && BankBusinessConfig.isPayStateTimeout(Date.from(Instant.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()))))) {
                    logger.info("付款状态同步超时，设置付款状态未交易未确认");
                    // Status and message are set directly instead of through setPaymentState, so
                    // the bank code and bank message are not touched here.
                    info.setStatus(PaymentState.UNKNOWN.getId());
                    info.setStatusMsg(ResManager.loadKDString("付款状态同步超出限定时间", "QueryPayParser_3", "ebg-aqap-banks-hsbl-dc", new Object[0]));
                }
            }
        } else {
            // Any header code other than BIZ_SUCCESS or BIZ_FAIL also marks the whole batch
            // UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    /**
     * 根据系统参数，按付款单号或交易流水号匹配付款记录
     * @param infos 付款记录
     * @param seqId 银行返回的流水号
     * @return 匹配到的付款记录，未匹配返回null
     */
    public PaymentInfo chooseQuery(PaymentInfo[] infos, String seqId) {
        // A linear scan that returns the first match. Because the comparison ignores case,
        // duplicate identifiers resolve to the earliest payment in the array.
        for (int i = 0; i < infos.length; i++) {
            String payOrderNo = PaymentInfoSysFiled.get(infos[i], "payOrderNo");//E企平台付款单号

            // The key is chosen per payment. With isChooseEBG false and a non-empty payOrderNo,
            // that number is compared; otherwise bankDetailSeqId is. So with isChooseEBG false, a
            // payment without payOrderNo still falls back to bankDetailSeqId.
            if (!BankBusinessConfig.isChooseEBG() && !StringUtils.isEmpty(payOrderNo)) {//使用E企平台付款单号
                if (payOrderNo.equalsIgnoreCase(seqId)) {
                    return infos[i];
                }
            } else {//使用的是交易流水号
                // bankDetailSeqId must be non-null on this path, because equalsIgnoreCase is
                // called on it.
                if (infos[i].getBankDetailSeqId().equalsIgnoreCase(seqId)) {
                    return infos[i];
                }
            }

        }
        // Reached only when no payment matched. A warning is logged and null is returned, which
        // parseQueryPay treats as unmatched.
        String errorMsg = String.format(ResManager.loadKDString("请注意，也许返回了意外的付款指令流水号:%s",
                "QueryPayParser_9", "ebg-aqap-banks-hsbl-dc", new Object[0]), seqId);

        EBGLogger.getInstance().warn(errorMsg);
        return null;
    }
}
