/*
 * Queries the bank for the outcome of a batch sent through "batchTransfer" and sets each payment's
 * state from the status of its returned detail. doBiz initialises the SDK and sends custId with
 * the batch serial number under "queryBatchTransferResult". It then passes the "transferDtls"
 * array to NBBUtil.checkDTL before reading retCode. On "0000" each detail is matched to a payment
 * by serial number and its status code is mapped to SUCCESS, FAIL, SUBMITED or UNKNOWN. Any other
 * retCode, or a status code outside NBBUtil.statusMap that no branch handles, ends the query with
 * a service exception.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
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

public class QryBatchPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryBatchPayImpl.class);

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only the first payment's batch serial number is sent, so the whole list is treated as
        // one bank batch.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            String custId = RequestContextUtils.getBankParameterValue("custId");

            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            data.put("batchSerialNo", paymentInfo.getBankBatchSeqID());

            reqStr.put("Data", data);
            ret = NBBUtil.send("batchTransfer", "queryBatchTransferResult", reqStr.toJSONString(), getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }

        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        JSONArray transferDtls = retData.getJSONArray("transferDtls");
        // The details are checked before retCode is examined, so checkDTL runs even on a reply
        // with an error code.
        NBBUtil.checkDTL(transferDtls);

        // A code other than "0000" throws below and sets no state on any payment.
        if ("0000".equalsIgnoreCase(code)) {
            for (int i=0;i<transferDtls.size();i++) {
                JSONObject dtl = transferDtls.getJSONObject(i);
                // Details are matched on "serialNo". A returned detail with no matching payment is
                // skipped, and a payment with no returned detail keeps its current state.
                PaymentInfo curPayInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos,dtl.getString("serialNo"));
                if(null != curPayInfo){
                    String status = dtl.getString("status");
                    String desc = dtl.getString("errDesc");
                    // The checks run in order: first the explicit success and failure codes, then
                    // the range 11..94 read as awaiting approval, so "20" becomes SUBMITED. "95"
                    // falls outside that range and is handled in the next branch with its
                    // statusMap text.
                    if("0".equalsIgnoreCase(status)){
                        EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.SUCCESS, msg, "", "");
                    }else if("-2".equalsIgnoreCase(status) || "-3".equalsIgnoreCase(status) || "2".equalsIgnoreCase(status)){
                        logger.error("交易失败,", desc);
                        EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.FAIL, desc, "", msg);
                    }else if(Integer.parseInt(status) > 10 && Integer.parseInt(status) < 95){
                        EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.SUBMITED, ResManager.loadKDString("该笔交易待审批","QryBatchPayImpl_0","ebg-aqap-banks-nbb-opa",new Object[]{}), "", msg);
                    }else if("1".equalsIgnoreCase(status) || "3".equalsIgnoreCase(status) || "7".equalsIgnoreCase(status) || "95".equalsIgnoreCase(status)){
                        EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.SUBMITED, NBBUtil.statusMap.get(status), "", msg);
                    }else{
                        // A code listed in statusMap but not handled above becomes UNKNOWN with
                        // the mapped text. An unlisted code throws, which stops the loop, so later
                        // details are not processed and no response is returned.
                        if(NBBUtil.statusMap.containsKey(status)){
                            EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.UNKNOWN,NBBUtil.statusMap.get(status), "", msg);
                        }else{
                            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("批量查证接口请求出错，银行返回未知的状态码%s","QryBatchPayImpl_4","ebg-aqap-banks-nbb-opa",new Object[]{}),status));
                        }
                    }
                }
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("批量查证接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s","QryBatchPayImpl_5","ebg-aqap-banks-nbb-opa",new Object[]{}),code,msg));
        }

        // The same list is returned with each matched payment's state updated in place.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付查证","QryBatchPayImpl_3","ebg-aqap-banks-nbb-opa",new Object[]{});
    }

}
