/*
 * Asks the bank for the outcome of a submitted batch and writes a state onto each payment. pack
 * sends the payer account and batch number of the first payment, and doBiz posts it. parse matches
 * each returned record to the payment whose bank serial number equals its rcvAcctSeqno, then sets
 * that payment's state from the record's dealStatus. Payments with no matching record keep the
 * state they had. parse returns the whole request list in every case.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.constants.Constants;
import kd.ebg.aqap.banks.wzb.opa.util.GetStore;
import kd.ebg.aqap.banks.wzb.opa.util.MsgParser;
import kd.ebg.aqap.banks.wzb.opa.util.PackerUtil;
import kd.ebg.aqap.banks.wzb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 批量查询
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentImpl.class);

    /**
     * Matches the 100-payment batch size of PaymentImpl, so one query covers one submitted batch.
     */
    public int getBatchSize() {
        return 100;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        JSONObject body = PackerUtil.getBody();
        body.put("payAcctNo", paymentInfo.getAccNo());    // 付款人账号      银行账号
        body.put("batchNo", paymentInfo.getBankBatchSeqID());    //批量序号      批量序号
        return JSONObject.toJSONString(body);
    }

    /**
     * 按业务流水号查找对应的付款信息,找不到时返回null
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> infos, String bankDetailSeqID) {
        // The comparison ignores case, and the first match in list order is returned. A later
        // payment with the same serial number is never reached.
        for (PaymentInfo info : infos) {
            if (info.getBankSerialNo().equalsIgnoreCase(bankDetailSeqID)) {
                return info;
            }
        }
        // A missing match is only logged. The caller then skips that record.
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s",
                "EBGBusinessUtils_5", "ebg-aqap-business", new Object[0]), bankDetailSeqID);
        logger.info(errorMsg);
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The literal reply "ebgprocess" is handled before any JSON parsing and leaves every
        // payment SUBMITED.
        if ("ebgprocess".equals(responseStr)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已发送 银行处理状态",
                    "QueryPaymentImpl_1", "ebg-aqap-banks-wzb-opa", new Object[0]), "", "");
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        String result = MsgParser.getReceMsg(responseStr);
        JSONObject response = JSONObject.parseObject(result);
        JSONObject data = response.getJSONObject("data");
        JSONArray transList = data.getJSONArray("transList");
        // A missing or empty transList marks the whole batch UNKNOWN rather than failed.
        if (transList == null || transList.size() == 0) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", "");
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        } else {
            //循环赋值实际返回信息
            for (int i = 0; i < transList.size(); i++) {
                JSONObject each = transList.getJSONObject(i);
                String dealStatus = each.getString("dealStatus");
                String errMsg = each.getString("errMsg");
                String rcvAcctSeqno = each.getString("rcvAcctSeqno");    //业务流水号
                //按业务流水号匹配本批次中的付款信息
                PaymentInfo payment = selectPaymentInfo(paymentInfos, rcvAcctSeqno);
                //匹配不到的记录不处理
                if (payment != null) {
                    // dealStatus 0 maps to SUBMITED, 1 to SUCCESS, and 2 to FAIL with the bank's
                    // errMsg. Any other value, null included, maps to UNKNOWN with the raw code
                    // and errMsg kept.
                    if ("0".equals(dealStatus)) {
                        EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("银行已发送 银行处理状态",
                                "QueryPaymentImpl_1", "ebg-aqap-banks-wzb-opa", new Object[0]), "", "");
                    } else if ("1".equals(dealStatus)) {
                        EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, "", dealStatus,
                                ResManager.loadKDString("交易成功", "QueryPaymentImpl_2", "ebg-aqap-banks-wzb-opa", new Object[0]));
                    } else if ("2".equals(dealStatus)) {
                        EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, "", dealStatus, errMsg);
                    } else {
                        EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN, "", dealStatus, errMsg);
                    }
                }
            }
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "developer_b";
    }

    @Override
    public String getBizCode() {
        return Constants.QUERY_PAY_BATCHTRANS;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付状态查询",
                "QueryPaymentImpl_3", "ebg-aqap-banks-wzb-opa", new Object[0]);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String url = GetStore.getBaseUrl() + "/V1/P01509/S01/selbatchtrans";
        try {
            String rqstStr = pack(request);
            // Any failure, including one in parse, becomes a service exception. Unlike
            // PaymentImpl, there is no separate handling after sending.
            String rspStr = PostUtil.sendMsg(rqstStr, url);
            return parse(request, rspStr);
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
