/*
 * Turns the YQ273 status reply into payment states. A failed header marks the whole batch UNKNOWN.
 * Otherwise BATSTA selects the outcome: 00 and 01 keep the batch SUBMITED, and 99 means a result
 * exists. For 99, the success and failure counts can settle the whole batch at once. For a mixed
 * outcome, a result file named in FILENM is downloaded and matched to each payment by its bank
 * detail sequence id. Any other BATSTA value leaves states as they were.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.Constants;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.GzrcbFileDownloadImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.ParserUtil;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser{

    public EBBankPayResponse parseQueryPay(PaymentInfo[] paymentInfos, String rsp, String bizSeqId) throws EBServiceException {
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element header = JDomUtils.getChildElement(root, "comm_head");
        BankResponseResult result = ParserUtil.paserHeadResponse(header);
        if (result.isSuccess()) {
            Element body = JDomUtils.getChildElement(root, "main_data");
            //批量状态
            String batchState = JDomUtils.getChildText(body, "BATSTA");
            //错误信息
            String msg = JDomUtils.getChildText(body, "CUOWXX");
            // A BATSTA value other than 00, 01 or 99 matches no branch, and the payments keep
            // their current state.
            if ("00".equals(batchState)) {
                //未处理
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行返回还未处理", "QueryPayParser_4", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                        ResManager.loadKDString("银行返回还未处理", "QueryPayParser_4", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                        msg);
            } else if ("01".equals(batchState)) {
                //处理中
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行返回处理中", "QueryPayParser_5", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                        ResManager.loadKDString("银行返回处理中", "QueryPayParser_5", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                        msg);
            } else if ("99".equals(batchState)) {
                //查询到批量结果
                String successCount = JDomUtils.getChildText(body, "CGJYBS");
                String failedCountStr = JDomUtils.getChildText(body, "SBJYBS");
                // An empty or missing count is taken as 0; a non-numeric value throws
                // NumberFormatException from parseInt.
                int count = 0;
                int failedCount = 0;
                if (!StringUtils.isEmpty(successCount)) {
                    count = Integer.parseInt(successCount);
                }
                if (!StringUtils.isEmpty(failedCountStr)) {
                    failedCount = Integer.parseInt(failedCountStr);
                }
                // The success count is checked first: with 3 payments, CGJYBS=3 marks all SUCCESS,
                // SBJYBS=3 marks all FAIL, and 2 successes with 1 failure falls through to the
                // per-payment file.
                if (count == paymentInfos.length) {
                    //全部处理成功
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                            ResManager.loadKDString("银行返回批量处理成功", "QueryPayParser_6", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                            ResManager.loadKDString("交易成功", "QueryPayParser_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                            msg);
                } else if (failedCount == paymentInfos.length) {
                    //全部处理失败
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                            ResManager.loadKDString("银行返回批量处理失败", "QueryPayParser_7", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                            ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                            msg);
                } else {
                    //部分成功，部分未处理或者失败
                    String fileName = JDomUtils.getChildText(body, "FILENM");
                    // Without a file name, a mixed batch keeps its current states until a later
                    // query.
                    if (!StringUtils.isEmpty(fileName)) {
                        //下载文件，然后解析。
                        GzrcbFileDownloadImpl util = new GzrcbFileDownloadImpl();
                        String content = util.downloadFile(fileName);
                        Map<String, BankResponseResult> resultMap = getResponseFromFile(content);
                        for (PaymentInfo info : paymentInfos) {
                            // Payments are matched on the bank detail sequence id; a payment
                            // missing from the file keeps its state.
                            BankResponseResult responseResult = resultMap.get(info.getBankDetailSeqId());
                            if (!Objects.isNull(responseResult)) {
                                // A code found in neither the success nor the failed list sets no
                                // state for that payment.
                                if (responseResult.isSuccess()) {
                                    //若该笔交易，银行返回成功状态
                                    EBGBusinessUtils.setPaymentState(new PaymentInfo[]{info}, PaymentState.SUCCESS,
                                            ResManager.loadKDString("银行返回处理成功", "QueryPayParser_8", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                                            responseResult.getResponseCode(), StringUtils.isEmpty(responseResult.getBankMessage()) ? msg : responseResult.getBankMessage());
                                } else if (responseResult.isFailed()) {
                                    //失败
                                    EBGBusinessUtils.setPaymentState(new PaymentInfo[]{info}, PaymentState.FAIL,
                                            ResManager.loadKDString("银行返回处理失败", "QueryPayParser_9", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                                            responseResult.getResponseCode(), StringUtils.isEmpty(responseResult.getBankMessage()) ? msg : responseResult.getBankMessage());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Unlike the pay parser, this passes the response code as the third argument.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未知", "QueryPayParser_3", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                    result.getResponseCode(), result.getBankMessage());
        }
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }

    /**
     * Builds a map from detail sequence id to result by splitting the file on "\n" and each line
     * on "|". Field 4 is the state code, field 5 the message and field 6 the sequence id. A
     * non-empty line with fewer than seven fields throws ArrayIndexOutOfBoundsException. When a
     * sequence id repeats, the later line wins.
     */
    private Map<String, BankResponseResult> getResponseFromFile(String fileContent) {
        Map<String, BankResponseResult> result = new HashMap<>();
        String[] fileLines = StringUtils.split(fileContent, "\n");
        for (int i = 0; i < fileLines.length; i++) {
            if (!StringUtils.isEmpty(fileLines[i])) {
                String[] fileFragments = StringUtils.split(fileLines[i], "|");
                String sequnce = fileFragments[6];
                String stateCode = fileFragments[4];
                String msg = fileFragments[5];
                if (!StringUtils.isEmpty(sequnce)) {
                    // The state code is classified against the salary success and failure code
                    // lists, which is what isSuccess and isFailed report to the caller.
                    BankResponseResult responseResult = new BankResponseResult(stateCode, Constants.SALARY_SUCCESS_CODES, Constants.SALARY_FAILED_CODES);
                    responseResult.setBankMessage(msg);
                    result.put(sequnce, responseResult);
                }
            }
        }
        return result;
    }
}
