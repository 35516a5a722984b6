/*
 * Submits a batch transfer of several payments from one account as a single JSON request. match
 * accepts only "pay" items whose total count exceeds one, and getBatchSize caps a request at 100
 * payments. pack takes the header fields from the first payment and sums all the amounts, and
 * doBiz posts the result. parse does not read any result from the reply and marks every payment as
 * submitted. The final outcome is left to QueryPaymentImpl, which defaultQueryClass names.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.constants.Constants;
import kd.ebg.aqap.banks.wzb.opa.util.GetStore;
import kd.ebg.aqap.banks.wzb.opa.util.MsgParser;
import kd.ebg.aqap.banks.wzb.opa.util.PackerUtil;
import kd.ebg.aqap.banks.wzb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 批量支付
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The payer account, name and batch number come from the first payment alone. Payments
        // that differ in these fields would be sent under the first payment's values.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        JSONObject body = PackerUtil.getBody();
        // transDate is the system's local date at packing time, not a date taken from the
        // payments.
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        body.put("transDate", date);
        // The batch sequence id fills both orderNo and batchNo. QueryPaymentImpl later looks the
        // batch up by batchNo.
        body.put("orderNo", paymentInfo.getBankBatchSeqID());                      //订单号(暂时使用批次号)
        body.put("payAcctName", paymentInfo.getAccName());                         //付款人账户名称
        body.put("payAcctNo", paymentInfo.getAccNo());                             //付款人账户
        body.put("batchNo", paymentInfo.getBankBatchSeqID());                      //批量交易序号
        // sumAmt is the exact BigDecimal sum, so 100.50 and 20 give "120.50".
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {                                     //总金额计算
            totalAmount = totalAmount.add(info.getAmount());
        }
        body.put("sumAmt", totalAmount.toString());                                  //交易总金额[不能为空]
        // totalCnt equals the number of entries built into transList below.
        body.put("totalCnt", paymentInfos.size() + "");                            // 总笔数
        body.put("dcFlag", "2");                                                    //转递标识:1-扣款   2-贷款

        JSONArray array = new JSONArray();
        body.put("transList", array);
        for (PaymentInfo payment : paymentInfos) {
            JSONObject each = new JSONObject();
            array.add(each);
            each.put("rcvAcctNo", payment.getIncomeAccNo());
            // Each entry carries its payment's bank serial number. QueryPaymentImpl matches
            // returned records back to payments by this value.
            each.put("rcvAcctSeqno", payment.getBankSerialNo());                    //业务流水号
            each.put("rcvAcctName", payment.getIncomeAccName());
            each.put("inbankname", paymentInfo.getIncomeBankName());               //收款人开户机构名称(暂使用第一个的收款行)
            each.put("inbankno", paymentInfo.getIncomeCnaps());                    //收款人开户机构联行号(暂使用第一个收款行联行号)
            each.put("transAmt", payment.getAmount().toString());
            each.put("busCode", "8");                                               //业务编号：用单字符代表
            each.put("remark", payment.getExplanation());
        }
        return JSONObject.toJSONString(body);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String result = MsgParser.getReceMsg(responseStr);
        // The parsed object is not kept. A reply that is not valid JSON throws here, and doBiz
        // then records it as an after-send error.
        JSONObject.parseObject(result);
        // Every payment in the request becomes SUBMITED whatever the reply says. Success or
        // failure is only set by the batch query.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已发送 银行处理状态",
                "PaymentImpl_1", "ebg-aqap-banks-wzb-opa", new Object[0]), "", "");
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "developer_b";
    }

    @Override
    public String getBizCode() {
        return Constants.PAY_BATCHTRANS;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付",
                "PaymentImpl_3", "ebg-aqap-banks-wzb-opa", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A payment whose total count is 1 does not match here, even with sub-type "pay".
        return ("pay".equals(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() > 1);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String url = GetStore.getBaseUrl() + "/V1/P01508/S01/batchtrans";
        //标记当前处于打包发送阶段
        EBContext.getContext().setProcessFlag(PROCESS_PACK);
        try {
            String rqstStr = pack(request);                      //打包
            String rspStr = "";
            //发送报文
            rspStr = PostUtil.sendMsgForPay(rqstStr, url);
            // A null reply from sendMsgForPay returns null with no parsing and no state change.
            if (rspStr == null) {
                return null;
            }
            try {
                EBBankPayResponse parse = parse(request, rspStr);    //拆包
                return parse;
            } catch (Exception e) {
                EBContext.getContext().setThrowableAfterSend(e);      //报文发送后的拆包异常需要捕获进行记录银行处理状态
                return null;
            }
        } catch (Throwable e) {
            // Failures before or during sending, including in pack, become service exceptions.
            // Parse failures never reach this point because they are caught above.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
