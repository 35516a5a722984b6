/*
 * Builds and interprets the CMRB31 bank message that moves e-CNY from one wallet to another, one
 * payment per request. pack turns the first PaymentInfo into an XML request under a Dcep element.
 * parse reads only the response header and marks the payment submitted or unknown. The final
 * outcome is left to QueryPayImpl, which defaultQueryClass names for follow-up queries.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment.etoe;

import java.io.OutputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay, INativeLinkPayable {
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    /**
     * A batch size of 1 is what lets pack read only element 0 of the payment list.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    public String getDeveloper() {
        return "xu chen";
    }

    public String getBizCode() {
        return "CMRB31";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("数币转数币","PayImpl_0", "ebg-aqap-banks-abc-ecny");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The bank batch sequence ID passed to the root is the same value QueryPayImpl later sends
        // as reqSeqNo to look up this transfer.
        Element root = ABC_DC_Packer.createABCRoot4New("CMRB31",paymentInfo.getBankBatchSeqID());
        Element dcep = JDomUtils.addChild(root, "Dcep");
        JDomUtils.addChild(dcep, "dbAccNo", paymentInfo.getAccNo());
        JDomUtils.addChild(dcep, "dbAccName", paymentInfo.getAccName());
        // The debit level and type are looked up per account from BankBusinessConfig, whereas the
        // credit side below uses fixed codes.
        JDomUtils.addChild(dcep, "dbAccLevel", BankBusinessConfig.getAccLevel(paymentInfo.getAccNo()));
        JDomUtils.addChild(dcep, "dbAccType", BankBusinessConfig.getAccType(paymentInfo.getAccNo()));
        JDomUtils.addChild(dcep, "crAccNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(dcep, "crAccName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(dcep, "crAccLevel", "WL01");
        JDomUtils.addChild(dcep, "crAccType", "WT09");
        JDomUtils.addChild(dcep, "curCode", "CNY");
        // Scale 2 with rounding mode 4 (half-up) gives two decimals; for example, 12.345 becomes
        // 12.35 and 100 becomes 100.00.
        JDomUtils.addChild(dcep, "transAmt", paymentInfo.getAmount().setScale(2, 4).toString());
        JDomUtils.addChild(dcep, "transAbs", paymentInfo.getExplanation());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // A missing or empty response code cannot show whether the bank took the payment, so the
        // payment is marked unknown rather than failed.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空","PayImpl_1", "ebg-aqap-banks-abc-ecny"), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // Code 0000 only means the request was accepted, so the payment stays SUBMITED until the
        // query confirms success or failure. Any other code is treated as unknown, never as a
        // failure.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中","PayImpl_2", "ebg-aqap-banks-abc-ecny"), "", "");
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知状态","PayImpl_3", "ebg-aqap-banks-abc-ecny"), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
