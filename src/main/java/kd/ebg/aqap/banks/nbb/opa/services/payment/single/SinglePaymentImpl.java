/*
 * Sends one payment to the bank as a single transfer and records whether the bank accepted it.
 * doBiz initializes the SDK for the request's customer. It builds a Data object from the custId
 * and corpCode bank parameters and the payment's accounts, names, purpose and amount, then posts
 * it through NBBUtil.send. A 0000 retCode only marks the payment SUBMITED. The final outcome comes
 * from QrySinglePayImpl, which defaultQueryClass names and which also sends a serialNo.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class SinglePaymentImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SinglePaymentImpl.class);

    /**
     * One payment per call; match also requires a total count of exactly one.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySinglePayImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        //获取直联平台传入的请求对象PaymentInfo, 集合长度为1
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only the first payment is sent, and setPaymentState below is applied to the whole list.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        //业务请求返回的响应报文
        String ret;
        try {
            //初始化SDK
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            //单笔转账接口正确业务报文
            //获取一些必输的请求参数
            String custId = RequestContextUtils.getBankParameterValue("custId");//见证号
            String corpCode = RequestContextUtils.getBankParameterValue("corpCode");//公司机构号
            //组装请求报文（json）
            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId",custId);
            // serialNo is the key the bank receives for this transfer; the query class also sends
            // a serialNo when it looks a transfer up.
            data.put("serialNo",paymentInfo.getBankBatchSeqId());
            data.put("corpCode",corpCode);
            data.put("rcvAcc",paymentInfo.getIncomeAccNo());
            data.put("payAcc",paymentInfo.getAccNo());
            data.put("rcvBankName",paymentInfo.getIncomeBankName());
            data.put("rcvName",paymentInfo.getIncomeAccName());
            data.put("purpose",paymentInfo.getExplanation());
            data.put("amt",paymentInfo.getAmount());
            reqStr.put("Data",data);
            //发送http请求
            ret = NBBUtil.send("singleTransfer","singleTransfer",reqStr.toJSONString(),getBizDesc());

        } catch (Exception e) {
            // Failures before any reply exists are logged by message and wrapped, with no payment
            // state set.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        //解析ret,获取业务请求的响应码，判断是否请求成功
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        // 0000 means the bank accepted the request, hence SUBMITED rather than SUCCESS; success or
        // failure is settled by the query.
        if ("0000".equalsIgnoreCase(code)){
            //回盘处理
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    msg, "","");
        }else if (NBBUtil.retCodeMap.containsKey(code)){
            //9999为未知状态，retCodeMap中的其他码为失败
            if("9999".equalsIgnoreCase(code)){
                // 9999 leaves the payment UNKNOWN rather than failed, described by the mapped text
                // from NBBUtil.retCodeMap.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,NBBUtil.retCodeMap.get(code), "",msg);
            }else{
                // Every other code that retCodeMap knows is treated as a definite failure.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,NBBUtil.retCodeMap.get(code), "",msg);
            }
        }else{
            // A retCode absent from retCodeMap throws and leaves the payment state untouched.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "单笔转账接口请求返回未知的银行RetCode码，RetCode为%1$s,返回错误信息为%2$s", "SinglePaymentImpl_2",
                    "ebg-aqap-banks-nbb-opa", new Object[0]), code,msg));
        }
        return new EBBankPayResponse(paymentInfos);
    }

    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付","SinglePaymentImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Chosen for payments whose sub-business type is pay, compared ignoring case, and whose
        // total count is exactly 1; for example, PAY with a count of 2 does not match.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() == 1;
    }
}
