/*
 * Builds the NTAGCSAL salary-payment request, which sends the whole PaymentInfo array as one
 * batch. The business mode number comes from per-account configuration. If none is configured, it
 * is fetched from the bank for N03010 and saved back to the account, but only when exactly one
 * value is returned. Each payment becomes a detail row under ntagcdtly1, and the amounts are
 * summed into the batch header ntagcagcx1. That header takes its account, currency, branch and
 * purpose from the first payment. The head and body are then wrapped by JsonUtil and serialized by
 * MsgPacker.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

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
 * 构造代发工资业务付款报文
 */
class PayPacker {

    /**
     * 组装代发工资付款报文
     */
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
        // The mode is looked up only by the first payment's account.
        String busMod = BankBusinessConfig.getNTAGCSALBusmod(paymentInfos[0].getAccNo());
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N03010");
            String busModName = ResManager.loadKDString("代发工资业务模式编号", "PayPacker_12", "ebg-aqap-banks-cmb-opa", new Object[0]);
            // An empty answer from the bank fails the payment before any request is built.
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理", "PayPacker_14","ebg-aqap-banks-cmb-opa",new Object[0]),busModName));
            }
            // A comma means several modes came back. Instead of picking one, the payment fails
            // with a message that names them and asks for a single value in the account property.
            if (busMod.contains(",")) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。",
                        "PayPacker_16","ebg-aqap-banks-cmb-opa",new Object[0])
                        , busModName, busMod, busModName));
            }
            ObjectPropertyService objectPropertyService =(ObjectPropertyService) SpringContextUtil.getBean(ObjectPropertyService.class);
            // The fetched single mode is saved as the account property cmb_cmp_NTAGCSAL_busmod for
            // the first payment's account.
            objectPropertyService.saveAcntProperties("cmb_cmp_NTAGCSAL_busmod",busMod,paymentInfos[0].getAccNo());
        }

        JSONObject body = new JSONObject();

        //业务模式
        JSONObject ntbusmody = new JSONObject();
        ntbusmody.put("busmod", busMod);
        // ntbusmody is sent as a one-element array.
        JSONArray array0 = new JSONArray();
        array0.add(ntbusmody);
        body.put("ntbusmody", array0);
        //代发明细
        JSONArray array = new JSONArray();
        // The total starts at 0.00, and BigDecimal.add keeps the larger scale. For example, 100.5
        // + 20.25 gives 120.75, so ttlamt equals the exact sum of the trsamt values.
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < paymentInfos.length; i++) {
            PaymentInfo info = paymentInfos[i];
            JSONObject ntqacinfx = new JSONObject();
            // trxseq is derived from each payment's bank serial number through
            // BusModUtil.getSerialNo.
            ntqacinfx.put("trxseq", BusModUtil.getSerialNo(info.getBankSerialNo()));
            ntqacinfx.put("accnbr", info.getIncomeAccNo());
            ntqacinfx.put("accnam", info.getIncomeAccName());
            ntqacinfx.put("trsamt", info.getAmount().toString());
            // Same-bank payees carry only the flag Y. Other-bank rows also carry the payee bank
            // name and city.
            if (info.is2SameBank()) {
                ntqacinfx.put("bnkflg", "Y");
            } else {
                ntqacinfx.put("bnkflg", "N");
                ntqacinfx.put("eacbnk", info.getIncomeBankName());
                ntqacinfx.put("eaccty", info.getIncomeCity());
            }
            totalAmt = totalAmt.add(info.getAmount());
            array.add(ntqacinfx);
        }
        body.put("ntagcdtly1", array);
        //批量信息
        JSONObject ntagcagcx1 = new JSONObject();
        // The batch is sent in one part: ttlnum is 1 and the current amount and count repeat the
        // totals. For example, three payments of 100.00 give ttlcnt = curcnt = 3 and ttlamt =
        // curamt = 300.00.
        ntagcagcx1.put("begtag", "Y");
        ntagcagcx1.put("endtag", "Y");
        ntagcagcx1.put("ttlamt", totalAmt.toString());
        ntagcagcx1.put("ttlcnt", paymentInfos.length);
        ntagcagcx1.put("ttlnum", "1");
        ntagcagcx1.put("curamt", totalAmt.toString());
        ntagcagcx1.put("curcnt", paymentInfos.length);
        ntagcagcx1.put("ccynbr", paymentInfos[0].getCurrency());
        ntagcagcx1.put("bbknbr", paymentInfos[0].getAreaCode());
        ntagcagcx1.put("accnbr", paymentInfos[0].getAccNo());
        ntagcagcx1.put("ccymkt", "0");
        ntagcagcx1.put("trstyp", "BYSA");
        // If the first payment has no explanation, the localized default purpose text is used.
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            ntagcagcx1.put("nusage", ResManager.loadKDString("代发工资", "PayPacker_13", "ebg-aqap-banks-cmb-opa", new Object[0]));
        } else {
            ntagcagcx1.put("nusage", paymentInfos[0].getExplanation());
        }
        // yurref is the batch sequence id, the same value the salary QueryPayPacker falls back to
        // when no bank reference is stored.
        ntagcagcx1.put("yurref", PaymentUtil.getBankBatchSeqId(paymentInfos));
        // grtflg is Y or N according to the global needs-checking setting.
        if (BankBusinessConfig.isNeedChecked()) {
            ntagcagcx1.put("grtflg", "Y");
        } else {
            ntagcagcx1.put("grtflg", "N");
        }
        body.put("ntagcagcx1", ntagcagcx1);
        String bizCode = "NTAGCSAL";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }
}
