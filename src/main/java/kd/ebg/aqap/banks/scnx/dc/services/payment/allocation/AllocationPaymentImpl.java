/*
 * Builds the bank's XML request for a single fund-allocation payment and reads the bank's reply to
 * it. pack takes the first payment of the request and adds a header from CommonPacker carrying
 * this class's business code. It adds a BODY with the payer, the payee, the amount, a purpose code
 * looked up from the payment's use text and the group parent customer number, then serializes it
 * in the context charset. parse hands the reply to CommonPayParser and wraps the request's own
 * payment list in the response. Follow-up status checks go through AllocationQueryPaymentImpl.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.allocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.CommonPayParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AllocationPaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The header charset comes from the same RequestContextUtils.getCharset() call that pack
        // uses to serialize, so the declared and actual encodings match.
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // pack reads only the first payment, so batches must hold exactly one payment, or the rest
        // would never be sent.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status checks for payments sent here use the allocation-specific query, which sends
        // TC012.
        return AllocationQueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        // Relies on the batch size of 1. An empty payment list makes get(0) throw
        // IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfoList.get(0);

        // Only the business code goes into the header. The internal serial travels in the BIZFLOW
        // body element instead, unlike the inter-bank payment, which puts it in the header.
        Element root = CommonPacker.packHeader(this.getBizCode());

        // APRPTTYPCD is mapped from the payment's use text through ALLOCATION_CODE_MAP. BIZFLOW
        // carries the bank detail serial id, which the query later sends back to find this
        // payment.
        Element body = JDomUtils.addChild(root, "BODY");
        // 用途编码
        JDomUtils.addChild(body, "APRPTTYPCD", ScnxConstants.ALLOCATION_CODE_MAP.get(paymentInfo.getUseCn()));
        // 付款账号
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        // 付款户名
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        // 收款账号
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
        // 收款户名
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
        // 币种
        JDomUtils.addChild(body, "CUR_CD", "");
        // 交易金额
        JDomUtils.addChild(body, "APRPTAMT", paymentInfo.getAmount().toString());
        // 用途描述
        JDomUtils.addChild(body, "USAGEDESCR", paymentInfo.getExplanation());
        // 附言
        JDomUtils.addChild(body, "REMRK", "");
        // 内部流水
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqId());
        // 集团母公司客户号
        JDomUtils.addChild(body, "GRPPRNTCORPCUSTNO",
                RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        CommonPayParser parser = new CommonPayParser();
        parser.parsePay(request, responseStr);
        // The parser's return value, if any, is not used. The response simply wraps the request's
        // payment list.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // This code is written into the request header by CommonPacker.packHeader.
        return "TC011";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("划拨", "AllocationPaymentImpl_0",
                "ebg-aqap-banks-scnx-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String subBizType = paymentInfo.getSubBizType();
        // The comparison ignores case. A null sub business type gives false.
        return "pay_for_capital_allocation".equalsIgnoreCase(subBizType);
    }
}
