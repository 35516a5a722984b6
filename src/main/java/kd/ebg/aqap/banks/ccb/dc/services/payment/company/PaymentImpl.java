/*
 * Sends a single enterprise transfer as one XML message and maps the bank's immediate answer onto
 * the payment state. The final result comes from QueryPaymentImpl, which finds the payment by the
 * bank batch serial number placed in this message's header. The individual and income payment
 * classes extend this class and reuse its batch size, match and parse.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 企业单笔付款(6W8010)：行内、跨行转账；请求流水号(REQUEST_SN)为银行批次号
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Each request holds exactly one detail, which is why pack and parse read only index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    /**
     * 由预处理类 PretreatmentImpl 选择
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returning false means match never selects this class by itself.
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        CCB_DC_Packer.checkCurrency(info.getCurrency());
        // getBizCode is called instead of using a literal, so a subclass that overrides it
        // (6W1303) gets its own code in the header. The batch serial number sent here is the value
        // the query later sends as REQUEST_SN1.
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), info.getBankBatchSeqId());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "ACC_NO1", info.getAccNo());
        JDomUtils.addChild(txInfo, "ACC_NO2", info.getIncomeAccNo());
        JDomUtils.addChild(txInfo, "OTHER_NAME", info.getIncomeAccName());
        // setScale(2) has no rounding mode, so an amount with more than two significant decimals
        // throws ArithmeticException. An amount of 100.5 is sent as 100.50.
        JDomUtils.addChild(txInfo, "AMOUNT", info.getAmount().setScale(2).toPlainString());
        // The currency type is sent as a fixed value whatever info.getCurrency() returns.
        JDomUtils.addChild(txInfo, "CUR_TYPE", "01");
        //0:建行 1:他行
        JDomUtils.addChild(txInfo, "BANK_FLAG", info.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(txInfo, "IN_BANK_NAME", info.getIncomeBankName());
        JDomUtils.addChild(txInfo, "UBANK_NO", info.getIncomeCnaps());
        JDomUtils.addChild(txInfo, "USEOF", CCB_DC_Packer.getExplain(info));
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    /**
     * 银行受理成功：需网银审批时为银行处理中，否则为交易成功；其余情况结果未知，由付款查询确认
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String code = response.getResponseCode();
        // Every detail in the request gets the same state, with the bank's response code and
        // message stored alongside it.
        if (CCB_DC_Constants.SUCCESS_CODE.equals(code)) {
            if (BankBusinessConfig.needPaymentConfirm()) {
                EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]), code, response.getResponseMessage());
            } else {
                EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "PaymentImpl_1", "ebg-aqap-banks-ccb-dc", new Object[0]), code, response.getResponseMessage());
            }
        } else {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("交易未知", "PaymentImpl_2", "ebg-aqap-banks-ccb-dc", new Object[0]), code, response.getResponseMessage());
        }
        // The response wraps the same detail list whose states were just set.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6W8010";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("企业单笔付款", "PaymentImpl_3", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
