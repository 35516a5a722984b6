/*
 * Looks up the result of a payment sent by CompanyPayImpl, with transaction 416B200205. pack
 * identifies the original by its batch sequence id, the serial_no saved when it was paid, the
 * cmsCorpNo bank parameter and its submit date. parse leaves the payment UNKNOWN when the query
 * itself fails. Otherwise it maps the body's stat to SUCCESS, FAIL, SUBMITED or UNKNOWN.
 * IndividualQueryPayImpl reuses this unchanged.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.company;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔支付交易状态查询
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // The header serial here is the current request's sequence from the context, unlike the
        // payment, whose header uses the batch sequence id.
        Element ap = DLB_DC_Packer.builedHead("416B200205", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element body = JDomUtils.addChild(ap, "body");
        //原交易请求流水号
        JDomUtils.addChild(body, "req_no", paymentInfo.getBankBatchSeqId());
        // Relies on CompanyPayImpl.parse having stored serial_no on this payment.
        JDomUtils.addChild(body, "serial_no", PaymentInfoSysFiled.get(paymentInfo, "serial_no"));
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("cmsCorpNo"));
        //原交易日期
        JDomUtils.addChild(body, "tr_acdt", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(response.substring(12), RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        String mergeCode = head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code");
        // A failed query does not throw. The payment stays UNKNOWN with the query's code and
        // message, so it can be queried again.
        if (!"0_0000".equals(mergeCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", mergeCode, head.getChildTextTrim("ret_info"));
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = root.getChild("body");
        //交易状态 3：已提交 6：失败 9：成功
        String stat = body.getChildTextTrim("stat");
        String errorInfo = body.getChildTextTrim("error_info");
        // Success stores fixed text as the message. The other states store the bank's error_info.
        if ("9".equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", stat,
                    ResManager.loadKDString("交易成功", "CompanyQueryPayImpl_0", "ebg-aqap-banks-dlb-dc"));
        } else if ("6".equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", stat, errorInfo);
        } else if ("3".equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", stat, errorInfo);
        } else {
            // Any other stat, including a missing one, leaves the payment UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", stat, errorInfo);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        return "416B200205";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付查询", "CompanyQueryPayImpl_1", "ebg-aqap-banks-dlb-dc");
    }
}
