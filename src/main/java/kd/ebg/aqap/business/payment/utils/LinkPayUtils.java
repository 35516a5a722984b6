/*
 * Holds shared helpers for linked payments (a payment split across child accounts), used while
 * preparing and converting payment records. Status texts are resolved through ResManager: each
 * constant is fixed once when the class initialises, while its matching getter does a fresh lookup
 * on every call. The helpers fill in defaults on a PaymentInfo, pick a bank address by fallback,
 * find the deepest filled child account, and build a package key and individual flag. A PayDetail
 * can also be mapped field by field into a LinkPayDetail. Most helpers change the object passed in
 * rather than building a new one.
 */
package kd.ebg.aqap.business.payment.utils;

import java.time.LocalDateTime;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.biz.BizName.Pay;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class LinkPayUtils {
    //静态参数
    public static final String LINKPAY_TYPE_TRANSDOWN = "linkPay_transDown";
    public static final String LINKPAY_TYPE_TRANSUP = "linkPay_transUp";
    public static final String LINKPAY_TYPE_PAY = "linkPay_pay";
    public static final String LINKPAY_TYPE_NATIVE = "linkPay_native";

    //联动子账户流水状态码
    public static final String LINKPAY_STATUS_PROCESSING = getLinkPayStatusProcessing();

    public static String getLinkPayStatusProcessing() {
        return ResManager.loadKDString("银行处理中", "LinkPayUtils_0", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_SUCCESS = getLinkPayStatusSuccess();

    public static String getLinkPayStatusSuccess() {
        return ResManager.loadKDString("支付已成功", "LinkPayUtils_1", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_FAIL = getLinkPayStatusFail();

    public static String getLinkPayStatusFail() {
        return ResManager.loadKDString("支付已失败", "LinkPayUtils_2", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_SUCCESS_MANUAL = getLinkPayStatusSuccessManual();

    public static String getLinkPayStatusSuccessManual() {
        return ResManager.loadKDString("手工修改，支付已成功", "LinkPayUtils_3", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_FAIL_MANUAL = getLinkPayStatusFailManual();

    public static String getLinkPayStatusFailManual() {
        return ResManager.loadKDString("手工修改，支付已失败", "LinkPayUtils_4", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_FAIL_TRANSUP = getLinkPayStatusFailTransUp();

    public static String getLinkPayStatusFailTransUp() {
        return ResManager.loadKDString("联动支付第二步对外支付已失败，资金正在上划中", "LinkPayUtils_5", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_FAIL_TRANSUP_FAIL = getLinkPayStatusFailTransUpFail();

    public static String getLinkPayStatusFailTransUpFail() {
        return ResManager.loadKDString("联动支付第二步对外支付已失败，且资金上划失败", "LinkPayUtils_6", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_FAIL_TRANSUP_SUCCESS = getLinkPayStatusFailTransUpSuccess();

    public static String getLinkPayStatusFailTransUpSuccess() {
        return ResManager.loadKDString("联动支付第二步对外支付已失败，资金上划成功", "LinkPayUtils_7", "ebg-aqap-business");
    }

    public static final String LINKPAY_STATUS_FAIL_BATCH_FAIL = getLinkPayStatusFailTBatchFail();

    public static String getLinkPayStatusFailTBatchFail() {
        return ResManager.loadKDString("联动支付第二步支付已失败，资金不上划(批量对外)", "LinkPayUtils_8", "ebg-aqap-business");
    }

    /**
     * The getter is declared further down. A static method can be called from a field initialiser
     * wherever it appears, so the order does not matter here.
     */
    public static final String LINKPAY_STATUS_ACCEPTED = getLinkPayStatusAccepted();

    public static final String LINKPAY_TRANSDOWN_CODE = "linkPay_transDown_RqstSerialNo";

    //支付业务类型参数
    public static final String BIZ_TYPE_PAY = "pay";
    public static final String SUB_BIZ_TYPE_LINKPAY = "pay_for_linkpay";
    public static final String LINKPAY = "linkPay";

    public static String getLinkPayStatusAccepted() {
        return ResManager.loadKDString("银企云已接收", "LinkPayUtils_9", "ebg-aqap-business");
    }

    //初始化联动支付的PaymentInfo
    public static void initLinkPaymentInfo(PaymentInfo paymentInfo, String currency) {
        // The incoming currency is converted with CurrencyUtils.convert2Bank before it is stored,
        // so the stored value is the converted code, not the caller's original.
        String convertedCurr = CurrencyUtils.convert2Bank(currency);
        paymentInfo.setCurrency(convertedCurr);
        // One timestamp is reused for both fields, so a newly initialised record has insert time
        // equal to update time.
        LocalDateTime now = LocalDateTime.now();
        paymentInfo.setInsertTime(now);
        paymentInfo.setUpdateTime(now);
        // The submit and sync request markers both start from the same fixed placeholder value.
        paymentInfo.setLastSubmitRequestReq("00000000");
        paymentInfo.setLastSyncRequestReq("00000000");
    }

    //银行地址设置
    public static BankAcnt convertAddress(BankAcnt bankAcnt) {
        // Falls back from the bank address to city, then province, then country. The first
        // non-empty value becomes the bank address on the same object, which is also returned.
        // Example: address and city empty, province "P" leads to the address being set to "P".
        String addr = bankAcnt.getBankAddress();
        String city = bankAcnt.getCity();
        String province = bankAcnt.getProvince();
        String country = bankAcnt.getCountry();
        if (!StringUtils.isEmpty(addr)) {
            return bankAcnt;
        } else if (!StringUtils.isEmpty(city)) {
            bankAcnt.setBankAddress(city);
            return bankAcnt;
        } else if (!StringUtils.isEmpty(province)) {
            bankAcnt.setBankAddress(province);
            return bankAcnt;
        } else if (!StringUtils.isEmpty(country)) {
            bankAcnt.setBankAddress(country);
            return bankAcnt;
        }
        new EBExceiptionUtil();
        // Reached only when all four fields are empty. The service exception joins two localised
        // parts, one naming the bank and one naming the account number.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请维护%s", "LinkPayUtils_14", "ebg-aqap-business"), bankAcnt.getBankName())
                + String.format(ResManager.loadKDString("账号%s的开户地区信息", "LinkPayUtils_15", "ebg-aqap-business"), bankAcnt.getAccNo()));
    }

    //获取联动分账中最后一档子账户
    public static String getLastChildAcnt(LinkPayRequest linkpayRequest) {
        // Child slots are checked from 5 down to 1, and the first non-null one wins. Only null is
        // treated as missing here, so an empty string in slot 5 is returned even if slot 4 holds a
        // value. The result is null when all five slots are null.
        LinkPayRequestBody linkpayBodyDto = linkpayRequest.getBody();
        String lastChildAcnt = null;
        if (linkpayBodyDto.getChildAcnt5() != null) {
            lastChildAcnt = linkpayBodyDto.getChildAcnt5();
        } else if (linkpayBodyDto.getChildAcnt4() != null) {
            lastChildAcnt = linkpayBodyDto.getChildAcnt4();
        } else if (linkpayBodyDto.getChildAcnt3() != null) {
            lastChildAcnt = linkpayBodyDto.getChildAcnt3();
        } else if (linkpayBodyDto.getChildAcnt2() != null) {
            lastChildAcnt = linkpayBodyDto.getChildAcnt2();
        } else if (linkpayBodyDto.getChildAcnt1() != null) {
            lastChildAcnt = linkpayBodyDto.getChildAcnt1();
        }
        return lastChildAcnt;
    }

    //获取联动分账中最后一档子账户
    public static String getLastChildAcnt(LinkPaymentInfo linkPaymentInfo) {
        // Same 5-to-1 search as the request overload, but StringUtils.isNotEmpty skips both null
        // and empty strings. The result is null only when every slot is null or empty.
        String lastChildAcnt = null;
        if (StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt5())) {
            lastChildAcnt = linkPaymentInfo.getChildAcnt5();
        } else if (StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt4())) {
            lastChildAcnt = linkPaymentInfo.getChildAcnt4();
        } else if (StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt3())) {
            lastChildAcnt = linkPaymentInfo.getChildAcnt3();
        } else if (StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt2())) {
            lastChildAcnt = linkPaymentInfo.getChildAcnt2();
        } else if (StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt1())) {
            lastChildAcnt = linkPaymentInfo.getChildAcnt1();
        }
        return lastChildAcnt;
    }

    //生成packageKey并设置个人标志
    public static void pretreatment(PaymentInfo info) {
        //拼装不能聚合在一起支付的属性作为packageKey
        StringBuilder packageKey = new StringBuilder();
        // The key is built from seven properties in a fixed order, each written as label=value;
        // and ending with a semicolon. Payments that differ in any of them, including the detail
        // sequence id, get different keys. With no translations found, the key reads
        // "accNo=A;detail_seq_id=D;sameBank=...;urgent=...;bizType=...;subBizType=...;individual=...;".
        // The individual part is read before the flag is set below.
        packageKey.append(getPaymentPropertyTranslate("accNo=")).append(info.getAccNo())
                .append(";").append(getPaymentPropertyTranslate("detail_seq_id=")).append(info.getDetailSeqId())
                .append(";").append(getPaymentPropertyTranslate("sameBank=")).append(info.getSameBank())
                .append(";").append(getPaymentPropertyTranslate("urgent=")).append(info.getUrgent())
                .append(";").append(getPaymentPropertyTranslate("bizType=")).append(info.getBizType())
                .append(";").append(getPaymentPropertyTranslate("subBizType=")).append(info.getSubBizType())
                .append(";").append(getPaymentPropertyTranslate("individual=")).append(info.is2Individual())
                .append(";");
        info.setPackageKey(packageKey.toString());
        //设置个人标志
        if (Pay.INDIVIDUAL.name().equalsIgnoreCase(info.getSubBizType())) {
            // Sub-business types are matched against enum names with equalsIgnoreCase, so "salary"
            // and "SALARY" are treated alike. INCOME, PAY_FOR_LINKPAY, PAY and OVERSEAPAY leave
            // the individual flag as it was.
            info.setIndividual(true);
        } else if (Pay.COMPANY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(false);
        } else if (Pay.PAY_FOR_CAPITAL_ALLOCATION.name().equalsIgnoreCase(info.getSubBizType())) { //资金归集：对公
            info.setIndividual(false);
        } else if (Pay.INCOME.name().equalsIgnoreCase(info.getSubBizType())) { //特种业务
            //不设置个人标志
        } else if (Pay.SALARY.name().equalsIgnoreCase(info.getSubBizType())) {//代理业务--代发工资：对私
            info.setIndividual(true);
        } else if (Pay.PAY_FOR_LINKPAY.name().equalsIgnoreCase(info.getSubBizType())) {//联动支付
            //不设置个人标志
        } else if (Pay.PAY_FOR_AGENTPAY.name().equalsIgnoreCase(info.getSubBizType())) {//代理支付：
            info.setIndividual(false);
        } else if (BizName.PAY.name().equalsIgnoreCase(info.getSubBizType())) {//直接支付
            //不设置个人标志
        } else if (Pay.PAY_FOR_SALARY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(true);
        } else if (BizName.OVERSEAPAY.name().equalsIgnoreCase(info.getSubBizType())) {
            //不设置个人标志
        } else {
            // Any other value is rejected with a pre-check exception. A null sub-business type
            // also lands here, because equalsIgnoreCase(null) is false for every branch.
            throw EBExceiptionUtil.preCheckException(String.format(
                    ResManager.loadKDString("不支持的子业务类型:%s", "LinkPayUtils_16", "ebg-aqap-business"),
                    info.getSubBizType()
            ));
        }
    }

    private static String getPaymentPropertyTranslate(String key) {
        Map<String, String> paymentPropertyTranslateMap = IPretreat.getPaymentPropertyTranslateMap();
        // Every "=" is removed before the lookup, so "accNo=" is looked up as "accNo". A mapped
        // label gets "=" added back. An unmapped key is returned as the bare key plus "=", which
        // gives back the original input for these one-"=" labels.
        key = key.replaceAll("=", "");
        if (paymentPropertyTranslateMap.containsKey(key)) {
            return paymentPropertyTranslateMap.get(key) + "=";
        } else {
            return key + "=";
        }
    }

    //PaymentDetail转LinkPayDetail共用一份元素。
    public static LinkPayDetail convertPaymentDetail2LinkPayDetail(PayDetail paymentDetail) {
        // Builds a new LinkPayDetail and assigns each listed PayDetail value in turn. Fields not
        // set here, such as the batch sequence id, keep whatever default LinkPayDetail gives them.
        LinkPayDetail linkPayDetail = new LinkPayDetail();
        linkPayDetail.setDetailSeqID(paymentDetail.getDetailSeqID());
        linkPayDetail.setDetailBizNo(paymentDetail.getDetailBizNo());
        linkPayDetail.setIncomeAccNo(paymentDetail.getIncomeAccNo());
        linkPayDetail.setIncomeAccName(paymentDetail.getIncomeAccName());
        linkPayDetail.setIncomeType(paymentDetail.getIncomeType());
        linkPayDetail.setIncomeBankName(paymentDetail.getIncomeBankName());
        linkPayDetail.setIncomeBankAddress(paymentDetail.getIncomeBankAddress());
        linkPayDetail.setIncomeCountry(paymentDetail.getIncomeCountry());
        linkPayDetail.setIncomeProvince(paymentDetail.getIncomeProvince());
        linkPayDetail.setIncomeCity(paymentDetail.getIncomeCity());
        linkPayDetail.setIncomeAreaCode(paymentDetail.getIncomeAreaCode());
        linkPayDetail.setIncomeCnapsCode(paymentDetail.getIncomeCnapsCode());
        linkPayDetail.setIncomeSwiftCode(paymentDetail.getIncomeSwiftCode());
        linkPayDetail.setAmount(paymentDetail.getAmount());
        linkPayDetail.setBookingTime(paymentDetail.getBookingTime());
        linkPayDetail.setUrgent(paymentDetail.isUrgent());
        linkPayDetail.setForce(paymentDetail.isForce());
        linkPayDetail.setExplanation(paymentDetail.getExplanation());
        linkPayDetail.setMobile(paymentDetail.getMobile());
        linkPayDetail.setEmail(paymentDetail.getEmail());
        linkPayDetail.setVerifyField(paymentDetail.getVerifyField());
        linkPayDetail.setEbSeqId(paymentDetail.getEbSeqId());
        linkPayDetail.setEbStatus(paymentDetail.getEbStatus());
        linkPayDetail.setEbStatusMsg(paymentDetail.getEbStatusMsg());
        linkPayDetail.setBankBatchSeqId(paymentDetail.getBankBatchSeqId());
        linkPayDetail.setUseCode(paymentDetail.getUseCode());
        linkPayDetail.setUseCN(paymentDetail.getUseCN());
        linkPayDetail.setBankDetailSeqId(paymentDetail.getBankDetailSeqId());
        linkPayDetail.setResponseSerialNo(paymentDetail.getResponseSerialNo());
        return linkPayDetail;
    }

}
