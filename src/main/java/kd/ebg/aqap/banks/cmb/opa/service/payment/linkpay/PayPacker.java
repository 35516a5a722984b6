/*
 * Builds the request message for a single linked payment under business code NTOPRLKP. packPay
 * first resolves a business mode number: it takes the configured value for the account if there is
 * one, otherwise it fetches one through BusModUtil and saves it as an account property. It then
 * fills an ntbusmody section and one ntoprlkpx1 detail row from the first PaymentInfo. Finally it
 * wraps both with a head from JsonUtil and lets MsgPacker.getSendMsg produce the final text.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    /**
     * Only one payment is accepted per call, and two or more throw before any lookup. An empty
     * array passes this check, and the later access to paymentInfos[0] then throws.
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行企银联动支付仅支持单笔交易",
                    "PayPacker_6", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);


        //从界面配置的业务模式编号，如果没有则动态查询出来
        String busMod = BankBusinessConfig.getcmb_cmp_NTOPRLKP_busmodBusmod(paymentInfos[0].getAccNo());
        // The configured value for the payer's account wins; the bank is asked only when that
        // value is empty.
        if (StringUtils.isEmpty(busMod)) {
            //获取业务模式编号
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N39010");
            String busModName = ResManager.loadKDString("联动支付业务模式编号", "PayPacker_7",
                    "ebg-aqap-banks-cmb-opa", new Object[0]);
            // The fetched value must be one mode. An empty result fails the payment. A
            // comma-separated result such as "A,B" also fails, with a message asking for a single
            // value in the account's extra properties.
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString(
                        "%s为空，请登陆网银或者联系银行处理",
                        "PayPacker_14", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName));
            } else if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(
                        String.format(ResManager.loadKDString(
                                "%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。",
                                "PayPacker_16", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName, busMod, busModName)
                );
            }
            //只可可能得到一个busMod
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            // The fetched value is stored under cmb_cmp_NTOPRLKP_busmod for the payment's account
            // number.
            objectPropertyService.saveAcntProperties("cmb_cmp_NTOPRLKP_busmod", busMod, paymentInfos[0].getAccNo());
        }
        JSONObject body = new JSONObject();


        JSONObject ntbusmody = new JSONObject();
        // On every path that reaches this point busMod is non-empty, either configured or fetched
        // and checked, so the key is always written.
        if (!StringUtils.isEmpty(busMod)) {
            ntbusmody.put("busMod", busMod);
        }
        JSONArray array = new JSONArray();
        array.add(ntbusmody);
        body.put("ntbusmody", array);

        JSONObject ntoprlkpx1 = new JSONObject();
        ntoprlkpx1.put("yurref", PaymentUtil.getBankDetailSeqId(paymentInfos[0]));//业务参考号

        //根据母账号查询出地区码
        BankAcntService acntService = BankAcntService.getInstance();
        // The debit side is the third account of the payment. Its area code comes from that
        // account's BankAcnt record, and an empty code throws with the account number in the
        // message.
        BankAcnt parentAcc = acntService.selectByAccNo(paymentInfos[0].getThirdAccNo());
        if (StringUtils.isEmpty(parentAcc.getAreaCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("招行联动支付功能需要在银企平台中维护母账号(%s)的对应的地区码。", "PayPacker_17",
                            "ebg-aqap-banks-cmb-opa", new Object[0]), paymentInfos[0].getThirdAccNo())
            );
        }
        ntoprlkpx1.put("dbtbbk", parentAcc.getAreaCode());//付款行地区码
        ntoprlkpx1.put("dbtacc", paymentInfos[0].getThirdAccNo());//付款账号
        // auteac carries the payment's own account number, while dbtacc above carries the third
        // account.
        ntoprlkpx1.put("auteac", paymentInfos[0].getAccNo());//驻外机构归集子账号，填实际子账号

        ntoprlkpx1.put("crtacc", paymentInfos[0].getIncomeAccNo());//边界收款人账号
        ntoprlkpx1.put("crtnam", paymentInfos[0].getIncomeAccName());//边界收款人全称
        ntoprlkpx1.put("crtadr", paymentInfos[0].getIncomeBankAddress());//边界收款人开户行
        //是否同行
        if (!paymentInfos[0].is2SameBank()) {
            ntoprlkpx1.put("bnkflg", "N");//是否同行标志N：跨行 ，必输。值Y:同行   必输。
        } else {
            ntoprlkpx1.put("bnkflg", "Y");//是否同行标志    N：跨行   值Y:同行   必输。
        }
        // The amount is sent as its toString text.
        ntoprlkpx1.put("trsamt", paymentInfos[0].getAmount().toString());//金额
        ntoprlkpx1.put("trstyp", "100001");//支付方式
        ntoprlkpx1.put("busnar", paymentInfos[0].getExplanation());//支付用途
        JSONArray array2 = new JSONArray();
        array2.add(ntoprlkpx1);
        body.put("ntoprlkpx1", array2);

        String bizCode = "NTOPRLKP";
        // Each request gets a fresh sequence number in its head.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());

        JSONObject request = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
