/*
 * Asks CMBC for the result of an earlier transfer. The qryTransfer request carries the common
 * header, a new transaction id and the payment's package id as the instruction id to look up.
 * parse passes the reply to PaymentParser.parseQueryPay, which records it on the single
 * PaymentInfo. The request goes to the same path as the transfer.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 民生银行转账结果查询：按转账指令号 insId 查 statusId
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    public static final String TRN_CODE = "qryTransfer";

    /**
     * One payment per query, matching pack and parse, which only read element 0.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        Element root = Packer.createMessageWithHead(TRN_CODE);
        Element xDataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xDataBody, "trnId", Sequence.genSequence());
        // The package id of the payment is the only key sent, so it must be the id the bank knows
        // the transfer by.
        JDomUtils.addChild(xDataBody, "insId", paymentInfo.getPackageId());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * The response is built from the request's own list, so the state set by parseQueryPay on that
     * PaymentInfo is what callers see.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentParser.parseQueryPay(request.getPaymentInfos().get(0), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        return TRN_CODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QueryPaymentImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }
}
