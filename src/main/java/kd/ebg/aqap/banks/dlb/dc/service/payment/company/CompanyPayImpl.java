/*
 * Sends one corporate payment with transaction 416B300001 and records whether the bank accepted
 * it. pack fills payer, payee, amount and flags under a header whose request serial is the
 * payment's bank batch sequence id. parse saves the bank's serial_no for CompanyQueryPayImpl and
 * marks the payment SUBMITED or UNKNOWN. The final result comes from that query. IndividualPayImpl
 * reuses this class unchanged except for its query class.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.company;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 企业单笔支付（行内、跨行）
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    /**
     * 由预处理类 PretreatmentImpl 选择
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // The batch sequence id is the serial of this request. CompanyQueryPayImpl sends the same
        // id as req_no to find the transaction, so it must not change between payment and query.
        Element ap = DLB_DC_Packer.builedHead(getBizCode(), paymentInfo.getBankBatchSeqId());
        Element body = JDomUtils.addChild(ap, "body");
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        //是否外挂磁条卡户（0:非外挂磁条卡，1:外挂磁条卡）
        JDomUtils.addChild(body, "as_flag", "0");
        JDomUtils.addChild(body, "rcv_acno", paymentInfo.getIncomeAccNo());
        // The payee currency is always the payer's currency, with no conversion.
        JDomUtils.addChild(body, "rcv_cur_code", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "rcv_acname", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "rcv_bank_no", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcv_bank_name", paymentInfo.getIncomeBankName());
        // ROUND_DOWN truncates: 100.129 is sent as "100.12", and 5 is sent as "5.00".
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString());
        //汇款方式(0:同行 1:跨行)
        JDomUtils.addChild(body, "bank_flag", paymentInfo.is2SameBank() ? "0" : "1");
        // urgency_flag 1 means urgent. area_flag 0 means same city and 1 means other city.
        JDomUtils.addChild(body, "urgency_flag", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(body, "area_flag", paymentInfo.is2SameCity() ? "0" : "1");
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            // This call runs before getBankDetailSeqId is read, so the id written into purpose is
            // whatever it leaves on the payment. Example: id "X1" and explanation "rent" give "X1"
            // + KD_SPLIT + "rent", which DetailImpl splits back apart.
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            JDomUtils.addChild(body, "purpose", paymentInfo.getBankDetailSeqId() + BankBusinessConfig.KD_SPLIT + paymentInfo.getExplanation());
        } else {
            JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        }
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return DLBUtils.forStringLengthByte(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(response.substring(12), RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        String succFlag = head.getChildTextTrim("succ_flag");
        String retCode = head.getChildTextTrim("ret_code");
        String retInfo = head.getChildTextTrim("ret_info");
        //保存序列号供结果查询使用
        PaymentInfoSysFiled.set(paymentInfos, "serial_no", head.getChildTextTrim("serial_no"));
        // A non-success reply becomes UNKNOWN rather than FAIL, leaving the outcome to the
        // follow-up query. The stored code has the form "0_0000".
        if ("0".equals(succFlag) && "0000".equals(retCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", succFlag + "_" + retCode, retInfo);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", succFlag + "_" + retCode, retInfo);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sk";
    }

    @Override
    public String getBizCode() {
        return "416B300001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("企业支付", "CompanyPayImpl_0", "ebg-aqap-banks-dlb-dc");
    }
}
