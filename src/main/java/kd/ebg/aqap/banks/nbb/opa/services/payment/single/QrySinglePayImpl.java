/*
 * Queries the bank for the outcome of one earlier single transfer and maps the reply onto the
 * payment's state. doBiz initializes the SDK for the request's customer and sends the custId bank
 * parameter and the payment's bank batch sequence ID, as serialNo, through NBBUtil.send. It then
 * reads Data.retCode and Data.transferDtl.status from the JSON reply. A retCode other than 0000
 * marks the payment UNKNOWN and throws. With 0000, the status chooses SUCCESS, FAIL, SUBMITED or
 * UNKNOWN, and a status that fits no branch and is absent from NBBUtil.statusMap throws.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class QrySinglePayImpl extends AbstractQueryPayImpl implements IQueryPay {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QrySinglePayImpl.class);

    /**
     * One payment per query, matching the single-payment flow that uses this class as its query.
     */
    public int getBatchSize() {
        return 1;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only the first payment is queried, but every setPaymentState call below is given the
        // whole list.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        //转账结果查询接口正确业务报文
        String ret;
        try {
            //初始化SDK
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            String custId = RequestContextUtils.getBankParameterValue("custId");//见证号
            //组装请求报文（json）
            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId",custId);
            data.put("serialNo",paymentInfo.getBankBatchSeqID());
            reqStr.put("Data",data);
            //发送http请求
            ret = NBBUtil.send("singleTransfer","querySingleTransferResult",reqStr.toJSONString(),getBizDesc());

        } catch (Exception e) {
            // Any failure while initializing the SDK, reading parameters or sending is logged by
            // message only and rethrown as a service exception, with no payment state set.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }

        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        JSONObject transferDtl = retData.getJSONObject("transferDtl");
        // transferDtl may be absent from the reply; status is then null, and none of the string
        // comparisons below match it.
        String status = transferDtl == null ? null : transferDtl.getString("status");
        if ("0000".equalsIgnoreCase(code)) {
            // Branches are tried in order: 0 is success; -2, -3 and 2 are failure with the bank's
            // errDesc; 11 to 94 inclusive awaits approval; 1, 3, 7 and 95 are submitted; anything
            // else falls to statusMap. For example, status 12 passes 12>10 and 12<95, so the
            // payment becomes SUBMITED with the pending-approval text.
            if ("0".equalsIgnoreCase(status)) {
                //转账成功，支付成功
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,msg,"","");
            } else if ("-2".equalsIgnoreCase(status) || "-3".equalsIgnoreCase(status)||"2".equalsIgnoreCase(status)) {
                //-2或-3或2转账失败，支付失败
                String desc = transferDtl.getString("errDesc");
                logger.error("交易失败,",desc);
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,desc,"",msg);
            }else if (Integer.parseInt(status)>10 && Integer.parseInt(status)<95) {
                //状态码大于10且小于95，视为待审批
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("该笔交易待审批", "QrySinglePayImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]),"",msg);
            //1/3/7/95，视为已提交
            } else if ("1".equalsIgnoreCase(status) || "3".equalsIgnoreCase(status) || "7".equalsIgnoreCase(status) || "95".equalsIgnoreCase(status)) {
                // These four codes lie outside 11..94, so the range test above never catches them;
                // the description text comes from NBBUtil.statusMap.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, NBBUtil.statusMap.get(status), "", msg);
            }else {
                // Reached for statuses such as 10 or 4; a code that statusMap knows leaves the
                // payment UNKNOWN with its mapped text.
                if(NBBUtil.statusMap.containsKey(status)){
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, NBBUtil.statusMap.get(status), "", msg);
                }else{
                    // An unmapped status throws without changing the payment state.
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("单笔查证接口请求出错，银行返回未知的状态码", "QrySinglePayImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]), status));
                }
            }

        } else {
            //交易失败,交易未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("单笔查证接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s", "QrySinglePayImpl_4", "ebg-aqap-banks-nbb-opa", new Object[0]),
                            code,msg),code,msg);
            // The state is set to UNKNOWN before throwing, so the payment list carries the bank's
            // code and message even though the call fails.
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("单笔查证接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s", "QrySinglePayImpl_4", "ebg-aqap-banks-nbb-opa", new Object[0]),
                            code,msg));

        }
        // Reached only after a state has been set from a 0000 reply.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Returns null; the request is assembled inside doBiz.
     */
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

    /**
     * This text is passed to NBBUtil.send as the business description and is also returned by
     * getBizDesc.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付查证","QrySinglePayImpl_3", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }
}
