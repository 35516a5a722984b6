/*
 * Builds and reads a single outbound payment sent to the bank under business code 300001. match
 * accepts one non-salary "pay" instruction at a time. pack turns that instruction into an XML body
 * that Packer wraps, and recv unwraps the bank's raw reply through BOD_CMPUtils before parse reads
 * its header. A "0" header code marks the instructions submitted and any other code leaves them
 * unknown. defaultQueryClass names SingleQueryPayImpl as the class used for status queries on
 * these payments.
 */
package kd.ebg.aqap.banks.bod.cmp.service.payment.single;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.BankBussinessConfig;
import kd.ebg.aqap.banks.bod.cmp.service.Packer;
import kd.ebg.aqap.banks.bod.cmp.service.Parser;
import kd.ebg.aqap.banks.bod.cmp.utils.BOD_CMPUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 对外支付
 */
public class SinglePayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Every request sent through this factory carries a form-urlencoded content type, which
        // the query class sets in the same way.
        factory.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * 每次交易请求最大笔数
     */
    @Override
    public int getBatchSize() {
        // pack reads only element 0 of the request, so this must stay 1 or any further
        // instructions would be left out of the message.
        return 1;
    }

    /**
     * 支付交易查询类
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SingleQueryPayImpl.class;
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
        // The same code is hard-coded again in pack's header, so a change here must be made there
        // too.
        return "300001";
    }

    /**
     * 业务交易描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对外支付", "SinglePayImpl_0", "ebg-aqap-banks-bod-cmp", new Object[0]);
    }

    @Override
    public String recv(InputStream inputStream) {
        /*解析返回报文*/
        return BOD_CMPUtils.parseRecvMsg(super.recv(inputStream));
    }

    /**
     * 判断匹配的业务流程
     *
     * @param paymentInfo 指令
     * @return true表示匹配成功
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        //只针对单笔支付
        if ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !UseConvertor.isSalary(paymentInfo)) {
            // The sub-type test ignores case, so "PAY" matches too; a non-salary "pay" instruction
            // with a total count of 3 returns false here.
            return paymentInfo.getTotalCount() == 1;
        }
        return false;
    }


    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfoAsArray()[0];
        // The package id is the header sequence here and is also sent as cert_no below;
        // SingleQueryPayImpl later sends the same package id as cert_no and req_no to find this
        // payment.
        Element root = Packer.createHead("300001", paymentInfo.getPackageId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        JDomUtils.addChild(body, "as_flag", "0");
        JDomUtils.addChild(body, "as_acno", "");
        JDomUtils.addChild(body, "as_acname", "");
        JDomUtils.addChild(body, "pay_accaddr", "");
        JDomUtils.addChild(body, "cert_type", "");
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "rcv_accaddr", "");
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        // ROUND_DOWN truncates rather than rounds, so 1234.567 is sent as "1234.56" and 10 as
        // "10.00", with no amount ever rounded up.
        String amount = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString();
        JDomUtils.addChild(body, "amt", amount);
        // The three flags do not share one polarity: same bank gives "0", urgent gives "1", and
        // same city gives "0".
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameCity() ? "0" : "1");
        JDomUtils.addChild(body, "bank_kind", "");
        // setKdFlagIDByBankDetailSeqID must run before getBankDetailSeqID is read, because
        // BizNoUtil.cont joins that id with the explanation to form purpose.
        if (BankBussinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            JDomUtils.addChild(body, "purpose", BizNoUtil.cont(paymentInfo.getBankDetailSeqID(), paymentInfo.getExplanation()));
        } else {
            JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        }
        JDomUtils.addChild(body, "postscript", "");
        JDomUtils.addChild(body, "booking_flag", "0");
        JDomUtils.addChild(body, "booking_date", "");
        JDomUtils.addChild(body, "booking_time", "");
        JDomUtils.addChild(body, "saverecvinfo_flag", "");
        JDomUtils.addChild(body, "mobiles", paymentInfo.getMobiles());
        // The charset from the request context serializes the body here, and parse uses the same
        // call to read the reply, so both directions stay in one encoding.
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
        // Only header code "0" counts as accepted; every other code, including bank errors,
        // becomes UNKNOWN rather than FAIL, and the bank's code and message are stored on each
        // instruction.
        if ("0".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, PaymentState.SUBMITED.getCnName(), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, PaymentState.UNKNOWN.getCnName(), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
