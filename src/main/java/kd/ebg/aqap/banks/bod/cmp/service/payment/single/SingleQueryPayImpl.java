/*
 * Asks the bank, under business code 200205, for the status of one submitted payment and writes
 * the result onto that instruction. pack sends the instruction's package id as both cert_no and
 * req_no, together with an accounting date and the CORP_NO bank parameter. recv unwraps the reply
 * through BOD_CMPUtils, and parse checks the header code before reading the body's stat field. A
 * non-"0" header code throws instead of changing any state; stat values 6, 9 and 3 map to failed,
 * success and submitted, and any other value maps to unknown.
 */
package kd.ebg.aqap.banks.bod.cmp.service.payment.single;

import java.io.InputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.BOD_CMPSeqState;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 对公单笔支付交易查询
 */
public class SingleQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * 每次交易请求最大笔数
     */
    @Override
    public int getBatchSize() {
        // One per request matches the explicit length check in pack, which rejects more than one
        // instruction.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 银行侧的业务的编号
     */
    @Override
    public String getBizCode() {
        return "200205";
    }

    /**
     * 业务交易描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询企业交易流水状态", "SingleQueryPayImpl_0", "ebg-aqap-banks-bod-cmp", new Object[0]);
    }

    @Override
    public String recv(InputStream inputStream) {
        /*解析返回报文*/
        return BOD_CMPUtils.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // More than one instruction throws a service exception before anything is built, because
        // this bank query handles only one payment.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行的'查询企业交易流水状态 (200205交易)'接口不支持批量",
                    "SingleQueryPayImpl_1", "ebg-aqap-banks-bod-cmp", new Object[0]));
        }
        // Unlike the payment, which uses the package id, the header sequence here comes from the
        // request header's sequence id.
        Element root = Packer.createHead("200205", request.getHeader().getRequestSeqID());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "cert_no", paymentInfos[0].getPackageId());
        JDomUtils.addChild(body, "req_no", paymentInfos[0].getPackageId());
        // A non-empty testServerDate parameter is sent verbatim as the accounting date. Otherwise
        // the instruction's submit-success time is formatted as yyyyMMdd, so that time must be set
        // whenever the parameter is empty.
        String bankParameterValue = RequestContextUtils.getBankParameterValue("testServerDate");
        JDomUtils.addChild(body, "tr_acdt", StringUtils.isEmpty(bankParameterValue) ?
                paymentInfos[0].getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                : bankParameterValue);
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("CORP_NO"));
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        BankResponse rsp = Parser.parserHead(root);
        // Header code "8" reports the transaction as unconfirmed and any other non-"0" code
        // reports it as failed; both throw before the body is read, so this method sets no state
        // on the instructions.
        if ("8".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易未确认，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s",
                    "SingleQueryPayImpl_8", "ebg-aqap-banks-bod-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        } else if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易失败，银行返回的交易状态码为：%1$s,银行返回的信息为：%2$s",
                    "SingleQueryPayImpl_9", "ebg-aqap-banks-bod-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = root.getChild("body");
        body.getChildTextTrim("req_no");
        String ret_code = body.getChildTextTrim("stat");
        String error_info = body.getChildTextTrim("error_info");
        // The stat code is turned into a description only for the message text; the state chosen
        // below depends on the raw code alone.
        String stateMsg = BOD_CMPSeqState.getByStateID(ret_code);
        String eMsg = String
                .format(ResManager.loadKDString("银行返回结果[状态码:%1$s,状态码描述:%2$s,错误描述:%3$s]",
                        "SingleQueryPayImpl_10", "ebg-aqap-banks-bod-cmp", new Object[0]),
                        ret_code, stateMsg, error_info);
        // FAIL and UNKNOWN carry the full message with code, description and error_info. SUCCESS
        // and SUBMITED carry only the state's name as the message.
        if ("6".equals(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, PaymentState.FAIL.getCnName(), ret_code, eMsg);
        } else if ("9".equals(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, PaymentState.SUCCESS.getCnName(), ret_code, PaymentState.SUCCESS.getCnName());
        } else if ("3".equals(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), ret_code, PaymentState.SUBMITED.getCnName());
        } else {
            // Any stat not handled above, such as "5" or an empty value, leaves the payment
            // UNKNOWN rather than guessing success or failure.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, PaymentState.UNKNOWN.getCnName(), ret_code, eMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
