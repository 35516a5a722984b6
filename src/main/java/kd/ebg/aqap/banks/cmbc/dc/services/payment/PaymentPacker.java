/*
 * Builds the XML for a single payment request and works out the bank's local-flag code for it.
 * packPayMsg fills xDataBody with the accounts, the same-bank flag, the flag from
 * getLocalFlag4Pay, and the receiver bank code and name. It also adds the amount rounded to 2
 * places, a purpose text cut to 40 characters, and the execution date. The local flag also decides
 * whether the receiver bank code and name are swapped for the values from ClearCode.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.ClearCode;
import kd.ebg.aqap.banks.cmbc.dc.services.DateHelper;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentPacker {

    /**
     * 打包支付报文
     */
    public static String packPayMsg(PaymentInfo paymentInfo, String tranCode, String oppAcntType)
        throws EBServiceException {

        Element root = Packer.createMessageWithHead(tranCode);
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        // trnId is a freshly generated sequence, while insId carries the package id of the
        // payment.
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        JDomUtils.addChild(xdataBody, "insId", paymentInfo.getPackageId());
        JDomUtils.addChild(xdataBody, "acntNo", paymentInfo.getAccNo());
        JDomUtils.addChild(xdataBody, "acntName", paymentInfo.getAccName());
        JDomUtils.addChild(xdataBody, "acntToNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(xdataBody, "acntToName", paymentInfo.getIncomeAccName());

        // 通兑模式 ： 同行  转账类型为 同行 ，异行：都为异行
        String sameBank = paymentInfo.is2SameBank() ? "0" : "1";
        /**
         * 对方是否同行
         */
        JDomUtils.addChild(xdataBody, "externBank", sameBank);

        /**
         * 对方是否同城
         */
        String localFlagStr = getLocalFlag4Pay(paymentInfo);
        JDomUtils.addChild(xdataBody, "localFlag", localFlagStr);

        //如果对方是对私账户时，此为必输,1-对公2-对私
        JDomUtils.addChild(xdataBody, "rcvCustType", oppAcntType);

        //如果是非同行则,需要填出联行号
        if (!paymentInfo.is2SameBank()) {
            String incomeCnaps = paymentInfo.getIncomeCnaps();
            String incomeBankName = paymentInfo.getIncomeBankName();

            // A local flag of "5" only arises when the cyber flag is on and ClearCode returned a
            // value. ClearCode is then asked again, and an "@_"-joined result such as "X@_Y"
            // replaces the bank code with X and the bank name with Y.
            if (BankBusinessConfig.isCyberFlag()
                && "5".equalsIgnoreCase(localFlagStr)) {
                String bankCnapCode = ClearCode.instance().getBackConpAndName(paymentInfo);
                if (!StringUtils.isEmpty(bankCnapCode) && bankCnapCode.indexOf("@_") != -1) {
                    incomeCnaps = bankCnapCode.split("@_")[0];
                    incomeBankName = bankCnapCode.split("@_")[1];
                }
            }

            JDomUtils.addChild(xdataBody, "bankCode", incomeCnaps);
            JDomUtils.addChild(xdataBody, "bankName", incomeBankName);
        } else {
            JDomUtils.addChild(xdataBody, "bankName", paymentInfo.getIncomeBankName());
        }

        JDomUtils.addChild(xdataBody, "bankAddr", paymentInfo.getIncomeBankAddress());
        /**
         * 支付金额
         */
        BigDecimal amt = paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
        JDomUtils.addChild(xdataBody, "amount", amt.toString());

        /**
         * 用途最长为40
         * 开启配置时拼接金蝶的BizNo号
         */
        String exp = paymentInfo.getExplanation();
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            exp = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), exp);
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
        }

        // The purpose text is looked up from the original explanation, not from exp, which may
        // already carry the KD biz number.
        String use = UseKeyWordService.getUseByKey(RequestContext.get().getTenantId(),
            paymentInfo.getExplanation(), "CostReimb", "", paymentInfo.getBankVersionID());

        // A private receiver at another bank gets "purpose|explanation". In every other case exp
        // is replaced by the purpose alone, with the KD biz number added in front when that option
        // is on.
        if ("2".equalsIgnoreCase(oppAcntType) && !paymentInfo.is2SameBank()) {
            exp = use + "|" + exp;
        } else {
            exp = BankBusinessConfig.isAddKDFlagToPay()
                ? BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), use) : use;
        }

        // The text is cut to its first 40 characters after all prefixes are added, so a long
        // prefix can push the explanation out.
        if (!StringUtils.isEmpty(exp) && exp.length() > 40)
            exp = exp.substring(0, 40);

        JDomUtils.addChild(xdataBody, "explain", exp);
        LocalDateTime bookingDate = paymentInfo.getBookingTime();
        // A missing or past booking time is replaced by the current time, so actDate is never
        // earlier than today. Only the date part is sent.
        if (bookingDate == null || bookingDate.isBefore(LocalDateTime.now())) {
            bookingDate = LocalDateTime.now();
        }
        JDomUtils.addChild(xdataBody, "actDate", DateHelper.formatDate(bookingDate.toLocalDate()));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 获得对方账号是否同城
     */
    public static String getLocalFlag4Pay(PaymentInfo pay) {
        String payerCity = pay.getAccCity();
        String payeeCity = pay.getIncomeCity();
        if (pay.is2SameBank()) {
            //若北京地区同行快速转账跨省不支持.
            //同行 只有  北京 带有 委营 同城  其他的一律 异地 同城
            // 异地 为北京  非北京   即        1/0
            if (payeeCity.contains(PropertiesConstants.getValue("BEIJING"))) {
                return "1";
            }
            return pay.is2SameCity() ? "0" : "1";
        }

        //异行 在上海地区 且同城
        if (isShangHaiCity(payerCity, payeeCity) && pay.is2SameCity()) {
            return "4";//上海地区由于必须是同城  所以都建议做同城
        }
        BigDecimal amount = pay.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);


        String backConpAndName = ClearCode.instance().getBackConpAndName(pay);

        if (BankBusinessConfig.isCyberFlag() && !StringUtils.isEmpty(backConpAndName)) {
            return amount.compareTo(new BigDecimal("1000000.00")) < 0 ? "5" : "3";
        }

        return amount.compareTo(new BigDecimal("1000000.00")) < 0 ? "2" : "3";
    }

    /**
     * 是否为上海地区
     *
     * @param payerCity  付方账户开户城市名称
     * @param payeeCity 收方账户开户城市名称
     * @return 如果付方或收方在上海返回  true 否则返回 false;
     */
    private static boolean isShangHaiCity(String payerCity, String payeeCity) {
        // True when either the payer or the payee city contains the configured SHANGHAI value. A
        // null city would make contains throw.
        return payerCity.contains(PropertiesConstants.getValue("SHANGHAI"))
            || payeeCity.contains(PropertiesConstants.getValue("SHANGHAI"));
    }

}
