/*
 * Checks the result of a CMRB31 wallet-to-wallet transfer by sending a CMRB32 query and mapping
 * the reply onto final payment states. pack identifies the transfer by its bank batch sequence ID
 * and the date of its last submission. parse checks the header first and only then reads the
 * transaction status from the Dcep element.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment.etoe;

import java.io.OutputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    /**
     * Batch size 1 matches pack, which queries only the first payment, while parse applies the
     * result to every payment in the request.
     */
    public int getBatchSize() {
        return 1;
    }

    public String getDeveloper() {
        return "xu chen";
    }

    public String getBizCode() {
        return "CMRB32";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("金融类交易结果查证","QueryPayImpl_0", "ebg-aqap-banks-abc-ecny");
    }

    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = ABC_DC_Packer.createABCRoot4New("CMRB32");
        Element dcep = JDomUtils.addChild(root, "Dcep");
        JDomUtils.addChild(dcep, "reqSeqNo", paymentInfos.get(0).getBankBatchSeqID());
        // The query date is the date part of the last submit time, written by BASIC_ISO_DATE as
        // yyyyMMdd with no separators.
        JDomUtils.addChild(dcep, "vfReqDate", paymentInfos.get(0).getLastSubmitTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        String rspCode = rsp.getResponseCode();
        // Any header code other than 0000, including a missing one, means the query itself did not
        // succeed. The payment is therefore left unknown rather than failed, and the Dcep body is
        // not read.
        if (!"0000".equals(rspCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("同步失败","QueryPayImpl_1", "ebg-aqap-banks-abc-ecny"), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }

        Element Dcep = root.getChild("Dcep");
        String transStatus = Dcep.getChildText("transStatus");
        String retCode = Dcep.getChildText("retCode");
        String info = Dcep.getChildText("info");
        // Only the exact values SUCCESS and FAIL settle the payment; any other or absent status
        // stays unknown. retCode and info from the body are recorded in every branch.
        if ("SUCCESS".equals(transStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,ResManager.loadKDString("交易成功","QueryPayImpl_2", "ebg-aqap-banks-abc-ecny"), retCode, info);
        } else if ("FAIL".equals(transStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,ResManager.loadKDString("交易失败","QueryPayImpl_3", "ebg-aqap-banks-abc-ecny"), retCode, info);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,ResManager.loadKDString("交易状态未知","QueryPayImpl_4", "ebg-aqap-banks-abc-ecny"), retCode, info);
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
