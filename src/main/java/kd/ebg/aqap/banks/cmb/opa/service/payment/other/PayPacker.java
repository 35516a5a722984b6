/*
 * Builds the NTAGCAPY request that submits a batch of agency payments in one message. It first
 * resolves a business mode number for the payer account. It takes the number from account config,
 * or else fetches it from the bank and saves it to the account. It then writes one detail row per
 * payment and a header filled from the first payment plus batch totals. The finished head and body
 * go to MsgPacker.getSendMsg. paymentInfos must be non-empty, since the first element is read
 * before anything else.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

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

/**
 * 银企报文packer
 */
class PayPacker {

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // 组织报文
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        // The business mode is looked up by the first payment's payer account, so all payments are
        // treated as coming from that account.
        String busMod = BankBusinessConfig.getcmb_cmp_NTAGCAPY_busmodBusmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            // When config has no value, the mode is fetched from the bank for N03020.
            busMod = BusModUtil.getBusMod("N03020");
            String busModName = ResManager.loadKDString("代发其他业务模式编号","PayPacker_10", "ebg-aqap-banks-cmb-opa" );
            // An empty result means no mode can be used, so packing stops with a pay-fail
            // exception.
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(
                        ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理", "PayPacker_14", "ebg-aqap-banks-cmb-opa", new Object[0]),busModName));
            }
            // A comma means the bank returned several modes. No choice is made among them, and the
            // exception asks for one to be set on the account.
            if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(
                        ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "PayPacker_16", "ebg-aqap-banks-cmb-opa", new Object[0]),busModName,busMod,busModName));

            }
            ObjectPropertyService objectPropertyService = (ObjectPropertyService) SpringContextUtil.getBean(ObjectPropertyService.class);
            // A single fetched mode is saved under cmb_cmp_NTAGCAPY_busmod for the payer account.
            // This happens before the summary check below, so it is saved even if packing later
            // fails.
            objectPropertyService.saveAcntProperties("cmb_cmp_NTAGCAPY_busmod", busMod, paymentInfos[0].getAccNo());
        }
        JSONObject body = new JSONObject();
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod",busMod);
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody",array0);

        JSONArray array = new JSONArray();
        // The total starts at scale two and grows with BigDecimal addition. For example, amounts
        // 100.50 and 20 give "120.50", with no floating-point rounding.
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < paymentInfos.length; i++) {
            PaymentInfo info = paymentInfos[i];
            JSONObject ntqacinfx = new JSONObject();
            // trxseq  交易序号
            ntqacinfx.put("trxseq", BusModUtil.getSerialNo(info.getBankSerialNo()));
            // accnbr  账号
            ntqacinfx.put("accnbr", info.getIncomeAccNo());
            // accnam   收款人名称
            ntqacinfx.put("accnam", info.getIncomeAccName());
            // trsamt   金额
            ntqacinfx.put("trsamt", info.getAmount().toString());
            // Payee bank name and city are sent only for other-bank payees. Same-bank rows carry
            // just the Y flag.
            if (info.is2SameBank()) {
                ntqacinfx.put("bnkflg", "Y");
            } else {
                ntqacinfx.put("bnkflg", "N");
                // eacbnk  开户行名称
                ntqacinfx.put("eacbnk", info.getIncomeBankName());
                // eaccty  开户行所在地
                ntqacinfx.put("eaccty", info.getIncomeCity());
            }
            totalAmt = totalAmt.add(info.getAmount());
            array.add(ntqacinfx);
        }
        body.put("ntagcdtly1", array);

        JSONObject ntagcagcx1 = new JSONObject();
        //  应该这一次性提交
        ntagcagcx1.put("begtag", "Y");
        ntagcagcx1.put("endtag", "Y");
        //ttlamt     总金额
        ntagcagcx1.put("ttlamt", totalAmt.toString());
        //ttlcnt     总笔数
        ntagcagcx1.put("ttlcnt", paymentInfos.length);
        ntagcagcx1.put("ttlnum", "1");
        //curamt     当次金额
        ntagcagcx1.put("curamt", totalAmt.toString());
        //curcnt     当笔笔数
        ntagcagcx1.put("curcnt", paymentInfos.length);

        //ccynbr     币种
        ntagcagcx1.put("ccynbr", paymentInfos[0].getCurrency());
        //bbknbr     账户分行
        ntagcagcx1.put("bbknbr", paymentInfos[0].getAreaCode());
        //accnbr     账号
        ntagcagcx1.put("accnbr", paymentInfos[0].getAccNo());
        //ccymkt   市场汇价类别
        ntagcagcx1.put("ccymkt", "0");
        //trstyp     交易类型
        ntagcagcx1.put("trstyp", BankBusinessConfig.getPayType(paymentInfos[0].getAccNo()));
        //nusage     摘要
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            // An empty summary on the first payment stops packing with a service exception, not a
            // pay-fail exception.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要为空！无法提交银行","PayPacker_11", "ebg-aqap-banks-cmb-opa" ));
        }
        // Only the first payment's summary is sent, as the summary for the whole batch.
        ntagcagcx1.put("nusage", paymentInfos[0].getExplanation());
        //yurref     业务参考号
        if (paymentInfos.length == 1) {
            //单笔取细单号
            ntagcagcx1.put("yurref", PaymentUtil.getBankDetailSeqId(paymentInfos[0]));
        } else {
            //多笔取批量号
            ntagcagcx1.put("yurref", PaymentUtil.getBankBatchSeqId(paymentInfos));
        }
        //dmanbr     担保账号
        ntagcagcx1.put("dmanbr", StringUtils.isEmpty(paymentInfos[0].getAgentAccNo()) ? "" : paymentInfos[0].getAgentAccNo());
        //grtflg     复核标志
        if (BankBusinessConfig.isNeedChecked()) {
            ntagcagcx1.put("grtflg", "Y");
        } else {
            ntagcagcx1.put("grtflg", "N");
        }
        body.put("ntagcagcx1", ntagcagcx1);

        String bizCode = "NTAGCAPY";
        // Each request gets a fresh sequence from Sequence.genSequence in its head, along with the
        // NTAGCAPY code that is also passed to MsgPacker.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

}
