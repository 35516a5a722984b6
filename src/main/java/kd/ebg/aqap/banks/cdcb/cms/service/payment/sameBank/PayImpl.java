/*
 * Builds and reads the single-payment message for a transfer between accounts of the same bank,
 * under business code 03020104B0210. pack writes the first PaymentInfo's payer, payee, amount and
 * summary into an XML body and wraps it with Packer. parse sets the payment state from the head
 * code and body stat. It differs from the other-bank PayImpl only in its business code and in
 * sending no bank flag, urgency or receiving-bank numbers. Both classes use QueryPayImpl for
 * follow-up.
 */
package kd.ebg.aqap.banks.cdcb.cms.service.payment.sameBank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdcb.cms.BankBusinessConfig;
import kd.ebg.aqap.banks.cdcb.cms.utils.Packer;
import kd.ebg.aqap.banks.cdcb.cms.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 行内转账
 * 单笔对内账户转账。
 * 此交易为直接交易不需要进一步的授权处理，实时返回交易状态。
 *
 */
public class PayImpl extends AbstractPayImpl implements IPay {

    /**
     * 获得支付一次提交的付款个数。
     */
    public int getBatchSize() {
        // A batch size of 1 matches pack reading only the first PaymentInfo.
        return 1;
    }

    /**
     * @return IQueryPay 设置支付后查询的支付接口
     */
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    /**
     * 将bankPayRequest对象构造为请求报文字符串
     */
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        // The bank batch sequence id in the head is what QueryPayImpl sends back as reqSerialNo to
        // look this transfer up.
        org.jdom2.Element root = Packer.creatHead("03020104B0210", paymentInfo.getBankBatchSeqId());
        //body
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "payAcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "payAcctName", paymentInfo.getAccName());
        // setScale(2, 5) rounds the amount half-down to two decimals, so 8.005 becomes 8.00.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().setScale(2, 5).toString());
        JDomUtils.addChild(body, "rcvAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcvAcctName", paymentInfo.getIncomeAccName());
        // 支付类型，表示业务的种类
        JDomUtils.addChild(body, "tfrType", "1");
        // 摘要，为空时取用途
        String summary = paymentInfo.getExplanation();
        if(StringUtils.isEmpty(summary)){
            summary = paymentInfo.getUseCn();
        }
        //是否添加金蝶段
        if(BankBusinessConfig.isAddKDFlagToPay()){
            // When the KD flag setting is on, the summary starts with the detail sequence id and
            // "KD", and that id is stored as the payment's KD flag. For example, id 77 with
            // summary fee gives 77KDfee.
            summary = paymentInfo.getBankDetailSeqId() + "KD" + summary;
            PaymentUtil.setKdFlagID(paymentInfo,paymentInfo.getBankDetailSeqId());
        }
        // Truncation to 256 characters follows the prefixing, so the prefix survives and the end
        // of the text is dropped.
        JDomUtils.addChild(body, "summary", summary.length() > 256 ? summary.substring(0, 256) : summary);


        String content = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.createCommonMsg(content);
    }

    /**
     * 调用解析工具类解析银行返回的报文信息
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String body) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element root = Parser.getResponseElement(body);
        Element head = root.getChild("head");
        Element bodyElement = root.getChild("body");

        BankResponse bankResponse = Parser.parseBankResponse(head);
        // Head code 0_0000 is the only accepted reply. A stat of S gives success and F gives
        // failure; any other value keeps the payment submitted so the query decides later.
        if ("0_0000".equals(bankResponse.getResponseCode())) {
            String stat = JDomUtils.getChildText(bodyElement, "stat");
            if ("S".equals(stat)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                        ResManager.loadKDString("成功", "PayImpl_0", "ebg-aqap-banks-cdcb-cms", new Object[0]), stat,
                        bankResponse.getResponseMessage());
            } else if ("F".equals(stat)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("失败", "PayImpl_1", "ebg-aqap-banks-cdcb-cms", new Object[0]), stat,
                        bankResponse.getResponseMessage());
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("处理中", "PayImpl_2", "ebg-aqap-banks-cdcb-cms", new Object[0]), stat,
                        bankResponse.getResponseMessage());
            }
        } else {
            // A head code other than 0_0000 fails the payment with the bank's own code and
            // message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("失败", "PayImpl_1", "ebg-aqap-banks-cdcb-cms", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * 判断当前条款是否使用该实现类，当有自定义时需要用户手动修改
     */
    public boolean match(PaymentInfo paymentInfo) {
        // This class is never matched directly. PretreatmentImpl selects it by class name when
        // is2SameBank is true.
        return false;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "03020104B0210";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("行内转账", "PayImpl_4", "ebg-aqap-banks-cdcb-cms", new Object[0]);
    }
}
