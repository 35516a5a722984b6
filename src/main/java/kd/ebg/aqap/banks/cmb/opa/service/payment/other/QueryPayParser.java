/*
 * Reads the bank's NTAGCINY query reply and maps each returned record's request status and result
 * flag onto the batch's payment state. parseQueryPay gets the message through MsgParser and passes
 * it to parseQueryOtherPay. A response code other than SUC0000 is raised as a service exception.
 * Finished records (FIN) with flag F, R, D or C become failures with the flag as the code. Flag S
 * stores the bank's request number and leaves per-item results to BatchResultUtil. AUT, NTE and
 * BNK keep the batch SUBMITED.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {

    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * 查询交易后响应报文处理
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        String res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryOtherPay(paymentInfos, res);
    }

    /**
     * 查询交易后响应报文处理
     */
    public void parseQueryOtherPay(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        //处理返回报文
        BankResponse response = MsgParser.getResponse(res, logger);
        // The success code is compared ignoring case.
        if ("SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            JSONObject request = JSONObject.parseObject(res);
            JSONObject resp = request.getJSONObject("response");
            JSONObject head = resp.getJSONObject("head");
            JSONObject body = resp.getJSONObject("body");
            JSONArray ntagcinqz = body.getJSONArray("ntagcinqz");
            // Records are handled in order, and each update targets the whole array rather than a
            // single item.
            for (int i = 0; i < ntagcinqz.size(); i++) {
                JSONObject object = (JSONObject) ntagcinqz.get(i);
                String reqsta = object.getString("reqsta");//状态
                String rtnflg = object.getString("rtnflg");//校验结果
                // FIN 处理结束；AUT、NTE、BNK 视为银行处理中
                if ("FIN".equals(reqsta)) {
                    // F means the entire batch failed. Every item gets FAIL, with rtnflg as the
                    // code and the localized whole-batch-failed text as the message.
                    if ("F".equals(rtnflg)) {
                        EBGBusinessUtils.setPaymentState(paymentInfos,
                                PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                                rtnflg,
                                ResManager.loadKDString("整批交易失败", "QueryPayParser_11", "ebg-aqap-banks-cmb-opa", new Object[0]));
                        // When the salary failure lookup is enabled in config, the record's reqnbr
                        // is stored on the first payment so BatchResultUtil can fetch failure
                        // details with the true argument.
                        if (BankBusinessConfig.isSalaryFailSearchMsg()) {
                            String reqnbr = object.getString("reqnbr");
                            PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", reqnbr);
                            BatchResultUtil.getBusMod(paymentInfos,true);//查询失败明细
                        }
                    } else if ("R".equals(rtnflg)) {//企业审批否决
                        // R, D and C all give FAIL with rtnflg as the code. They differ only in
                        // the localized reason text.
                        EBGBusinessUtils.setPaymentState(paymentInfos,
                                PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                                rtnflg,
                                ResManager.loadKDString("交易失败,企业审批否决", "QueryPayParser_4", "ebg-aqap-banks-cmb-opa", new Object[0]));
                    } else if ("D".equals(rtnflg)) {//企业审批过期取消
                        EBGBusinessUtils.setPaymentState(paymentInfos,
                                PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                                rtnflg,
                                ResManager.loadKDString("交易失败,企业过期不审批", "QueryPayParser_6", "ebg-aqap-banks-cmb-opa", new Object[0]));
                    } else if ("C".equals(rtnflg)) {//企业撤销
                        EBGBusinessUtils.setPaymentState(paymentInfos,
                                PaymentState.FAIL,
                                ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                                rtnflg,
                                ResManager.loadKDString("交易失败,企业撤销", "QueryPayParser_5", "ebg-aqap-banks-cmb-opa", new Object[0]));
                    } else if ("S".equals(rtnflg)) {//成功
                        // No state is set directly on S. The reqnbr goes onto paymentInfos[0]
                        // only, unlike the submit parser, which sets it on every item.
                        // BatchResultUtil.getBusMod then resolves the item results.
                        String reqnbr = object.getString("reqnbr");
                        PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", reqnbr);
                        BatchResultUtil.getBusMod(paymentInfos);
                    }
                } else if (("AUT").equals(reqsta) || ("NTE").equals(reqsta) || ("BNK").equals(reqsta)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos,
                            PaymentState.SUBMITED,
                            "",
                            rtnflg,
                            ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]));
                }
            }
        } else {
            // A non-success code throws before any record is read, so this query changes no state.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "QueryPayParser_14","ebg-aqap-banks-cmb-opa",new Object[0]), response.getResponseMessage()));
        }
    }
}
