/*
 * Builds the BB1PAYOP request message for a single payment. It resolves the N02030 business mode
 * number and fills a common section and a business section, each as a one-element JSON array. It
 * then wraps them with a head that carries a fresh sequence number. The mode comes from account
 * configuration first; otherwise it is fetched from the bank and saved back only when exactly one
 * value is returned. Validation failures throw before any message is built.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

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
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

class PayPacker {
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Rejects batches of two or more. An empty array passes this check but fails at
        // paymentInfos[0] below.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行企银支付单笔经办BB1PAYOP仅支持单笔交易","PayPacker_0","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        //busMod 业务模式编号
        String busMod = BankBusinessConfig.getN02030Busmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N02030");//获取业务模式编号
            String busModName = ResManager.loadKDString("单笔支付业务模式编号", "PayPacker_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理", "PayPacker_14", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName));
            } else if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_15", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName, busMod, busModName));
            } else {
                ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
                // Reached only when exactly one mode came back, which is then stored against the
                // debit account under this property key.
                objectPropertyService.saveAcntProperties("cmb_cmp_N02030_busmod",busMod,paymentInfos[0].getAccNo());
            }
        }

        JSONObject body = new JSONObject();
        // 业务公共类
        JSONObject bb1paybmx1 = new JSONObject();
        bb1paybmx1.put("busMod", busMod);
        bb1paybmx1.put("busCod", "N02030");
        JSONArray array = new JSONArray();
        array.add(bb1paybmx1);
        body.put("bb1paybmx1", array);
        // 业务类
        JSONObject bb1payopx1 = new JSONObject();
        bb1payopx1.put("dbtAcc", paymentInfos[0].getAccNo());
        // The agent account is optional, and a null or empty value is sent as "".
        bb1payopx1.put("dmaNbr", StringUtils.isEmpty(paymentInfos[0].getAgentAccNo()) ? "" : paymentInfos[0].getAgentAccNo());    //此参数非必填
        bb1payopx1.put("crtAcc", paymentInfos[0].getIncomeAccNo());
        bb1payopx1.put("crtNam", paymentInfos[0].getIncomeAccName());
        bb1payopx1.put("crtBnk", paymentInfos[0].getIncomeBankName());
        // The bank address and CNAPS code are sent only for cross-bank transfers. Same-bank
        // payments omit both keys.
        if (!paymentInfos[0].is2SameBank()) {
            bb1payopx1.put("crtAdr", paymentInfos[0].getIncomeBankAddress());
            bb1payopx1.put("brdNbr", paymentInfos[0].getIncomeCnaps());
        }
        bb1payopx1.put("ccyNbr", paymentInfos[0].getCurrency());
        // The amount is sent as its string form rather than as a JSON number.
        bb1payopx1.put("trsAmt", paymentInfos[0].getAmount().toString());
        // bnkFlg follows the same same-bank test as the address branch: "Y" for same bank, "N"
        // otherwise.
        if (!paymentInfos[0].is2SameBank()) {
            bb1payopx1.put("bnkFlg", "N");
        } else {
            bb1payopx1.put("bnkFlg", "Y");
        }
        // Urgent payments use channel "Q" and all others use "G".
        if(paymentInfos[0].is2Urgent()){
            bb1payopx1.put("stlChn", "Q");       //加急
        }else {
            bb1payopx1.put("stlChn", "G");       //普通
        }
        // The explanation is mandatory because it fills nusAge. The check runs after the other
        // fields are set but before the message is built, so nothing is sent.
        if(StringUtils.isEmpty(paymentInfos[0].getExplanation())){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空","PayPacker_5","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        bb1payopx1.put("nusAge", paymentInfos[0].getExplanation());
        // yurRef is the business reference for this payment line, taken from PaymentUtil.
        bb1payopx1.put("yurRef", PaymentUtil.getBankDetailSeqId(paymentInfos[0]));
        JSONArray array2 = new JSONArray();
        array2.add(bb1payopx1);
        body.put("bb1payopx1", array2);
        // 打包报文头和业务体
        String bizCode = "BB1PAYOP";
        // The head carries the business code and a newly generated sequence. MsgPacker turns head
        // and body into the final string to send.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
