/*
 * Sends one individual payroll payment as its own XML message and inherits parse, match and the
 * batch size of 1 from the enterprise payment class. Two protected hooks supply the bill code and
 * purpose code; the income subclass overrides them and keeps this pack.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 个人单笔代发(6W1303单笔代发代扣)：代发编号按收款行取全国代发或跨行代发BillCode，用途编号取代发useof_code；
 * 银行应答的处理与企业付款相同
 */
public class PaymentImpl extends kd.ebg.aqap.banks.ccb.dc.services.payment.company.PaymentImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        CCB_DC_Packer.checkCurrency(info.getCurrency());
        Element header = CCB_DC_Packer.createTransactionHeader(getBizCode(), info.getBankBatchSeqId());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        // The payer tag is ACC_NO here rather than ACC_NO1 as in the enterprise message, and no
        // CUR_TYPE element is sent.
        JDomUtils.addChild(txInfo, "ACC_NO", info.getAccNo());
        // Both codes come from the overridable hooks below, which is how a subclass changes them
        // without rewriting pack.
        JDomUtils.addChild(txInfo, "BILL_CODE", getBillCode(info));
        JDomUtils.addChild(txInfo, "USEOF_CODE", getUseofCode(info));
        JDomUtils.addChild(txInfo, "ACC_NO2", info.getIncomeAccNo());
        JDomUtils.addChild(txInfo, "OTHER_NAME", info.getIncomeAccName());
        // As in the enterprise message, an amount with more than two significant decimals makes
        // setScale(2) throw ArithmeticException.
        JDomUtils.addChild(txInfo, "AMOUNT", info.getAmount().setScale(2).toPlainString());
        JDomUtils.addChild(txInfo, "BANK_FLAG", info.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(txInfo, "IN_BANK_NAME", info.getIncomeBankName());
        JDomUtils.addChild(txInfo, "UBANK_NO", info.getIncomeCnaps());
        JDomUtils.addChild(txInfo, "USEOF", CCB_DC_Packer.getExplain(info));
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    protected String getBillCode(PaymentInfo info) {
        // Same-bank payees get the inner salary bill code and all other payees the outer one. Both
        // are looked up by payer account, so the code can differ from one payer account to
        // another.
        return info.is2SameBank() ? BankBusinessConfig.getInnerSalaryBillCode(info.getAccNo()) : BankBusinessConfig.getOutterSalaryBillCode(info.getAccNo());
    }

    protected String getUseofCode(PaymentInfo info) {
        return BankBusinessConfig.getSalaryUseofCode(info.getAccNo());
    }

    /**
     * Overriding this also changes the header built in pack, because pack calls getBizCode.
     */
    @Override
    public String getBizCode() {
        return "6W1303";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("个人单笔代发", "PaymentImpl_4", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
