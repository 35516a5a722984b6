/*
 * Turns the bank's query responses for a batch of individual payments into a state on each
 * PaymentInfo. parseQueryPay handles a response that carries one status for the whole batch and
 * applies it to every payment. parseQueryPay6W0111 checks the 6W0111 response code and then reads
 * the 6W2104 response. For the "sichuan" file type it first tries the per-record lists in that
 * response through parseXmlPayStatus, parseListPayStatus and getPaymentInfoByID. If that is not
 * used or does not work, it downloads the result file named in FILE_A and matches each payment
 * against the parsed file by key.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil.FileHelper;
import kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil.FileHelperFactory;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class QueryPayParser {
    /**
     * Per-class logger that records which path, response lists or result file, set the payment
     * states.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public QueryPayParser() {
    }

    /**
     * Every payment in the array gets the same state, because the response holds a single
     * batch-level F_STATUS.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        // Only the code "000000" leads to reading TX_INFO; any other code marks the whole batch
        // UNKNOWN with the bank's code and message.
        if ("000000".equalsIgnoreCase(rspCode)) {
            Element txInfo = root.getChild("TX_INFO");
            // F_STATUS must be present; a missing element is left to ParserUtils to reject.
            String fStatus = ParserUtils.checkUnNullableElement(txInfo, "F_STATUS");
            String fMsg = txInfo.getChildTextTrim("F_MSG");
            // When the bank sends no F_MSG, the message is looked up from the Status_OF_6W2104
            // table using the status code.
            if (StringUtils.isEmpty(fMsg)) {
                fMsg = CCB_DC_Constants.Status_OF_6W2104.get(fStatus);
            }

            // Status "0" maps to FAIL, "1" to "3" map to SUBMITED with different localized texts,
            // and any other value maps to UNKNOWN with the code in the message.
            if ("0".equalsIgnoreCase(fStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易处理失败", "QueryPayParser_0", "ebg-aqap-banks-ccb-dc", new Object[0]), fStatus, fMsg);
            } else if ("1".equalsIgnoreCase(fStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("交易处理完成", "QueryPayParser_1", "ebg-aqap-banks-ccb-dc", new Object[0]), fStatus, fMsg);
            } else if ("2".equalsIgnoreCase(fStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "QueryPayParser_2", "ebg-aqap-banks-ccb-dc", new Object[0]), fStatus, fMsg);
            } else if ("3".equalsIgnoreCase(fStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("网银审批中", "QueryPayParser_3", "ebg-aqap-banks-ccb-dc", new Object[0]), fStatus, fMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易未知，银行状态码:%s", "QueryPayParser_11", "ebg-aqap-banks-ccb-dc", new Object[0]), fStatus), fStatus, fMsg);
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易未知，银行响应码：%s", "QueryPayParser_12", "ebg-aqap-banks-ccb-dc", new Object[0]), rspCode), rspCode, response.getResponseMessage());
        }

    }

    /**
     * Expects a non-empty paymentInfos array, since the first payment's account selects the file
     * type and its batch id is stored in the context. The 6W2104 response is read only after
     * 6W0111 returns "000000", and its own response code is not checked.
     */
    public void parseQueryPay6W0111(PaymentInfo[] paymentInfos, String rspStr6W0111, String rspStr6W2104) throws EBServiceException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr6W0111);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        if ("000000".equalsIgnoreCase(rspCode)) {
            Element rspRoot6W2104 = CCB_DC_Parser.parseString2Root(rspStr6W2104);
            Element rspTxInfo = rspRoot6W2104.getChild("TX_INFO");
            String fileName = ParserUtils.checkUnNullableElement(rspTxInfo, "FILE_A");
            String batchPayFileType = BankBusinessConfig.getBatchPayFileType(paymentInfos[0].getAccNo());
            // The list parsing runs only for "sichuan"; the && skips the call for every other
            // type, so those types always go to the file path.
            boolean isUsedXmlParsePayStatus = "sichuan".equalsIgnoreCase(batchPayFileType) && this.parseXmlPayStatus(rspTxInfo, paymentInfos);
            if (!isUsedXmlParsePayStatus) {
                this.logger.info("使用文件解析付款状态");
                CCB_DCFileUtil ccb_dcFileUtil = new CCB_DCFileUtil();
                String fileContent = ccb_dcFileUtil.downloadFile(fileName);
                FileHelper fileHelper = FileHelperFactory.createFileHelper(batchPayFileType);
                // Stores the first payment's bank batch id as a running parameter in the request
                // context before the file is parsed.
                RequestContextUtils.setRunningParam("ccb_bank_batch_id", paymentInfos[0].getBankBatchSeqID());
                Map<String, String> resultMap = fileHelper.parseFileContent(fileContent);
                PaymentInfo[] infos = paymentInfos;
                int count = paymentInfos.length;

                for (int i = 0; i < count; ++i) {
                    PaymentInfo paymentInfo = infos[i];
                    String id = fileHelper.genKey(paymentInfo);
                    // A payment matches if the file has an entry under its own genKey value or
                    // under its bank batch id. For example, key "D1" missing but batch "B9"
                    // present gives the state stored under "B9".
                    if (!resultMap.containsKey(id) && !resultMap.containsKey(paymentInfo.getBankBatchSeqID())) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("未知交易情况", "QueryPayParser_9", "ebg-aqap-banks-ccb-dc", new Object[0]), "", "");
                    } else {
                        String status = resultMap.containsKey(id) ? resultMap.get(id) : resultMap.get(paymentInfo.getBankBatchSeqID());
                        // Only "SUCCESS" (any case) counts as success; every other stored value,
                        // including an empty one, marks the payment FAIL with that value as the
                        // message.
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_6", "ebg-aqap-banks-ccb-dc", new Object[0]), status, ResManager.loadKDString("交易成功", "QueryPayParser_6", "ebg-aqap-banks-ccb-dc", new Object[0]));
                        } else {
                            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_7", "ebg-aqap-banks-ccb-dc", new Object[0]), ResManager.loadKDString("失败", "QueryPayParser_8", "ebg-aqap-banks-ccb-dc", new Object[0]), status);
                        }
                    }
                }
            }
        } else {
            // When 6W0111 does not return "000000", the 6W2104 response is never read and the
            // whole batch becomes UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("处理结果文件下载失败", "QueryPayParser_10", "ebg-aqap-banks-ccb-dc", new Object[0]), rspCode, response.getResponseMessage());
        }

    }

    /**
     * Returns false when all three lists are missing, so the caller parses the file instead. The
     * lists are processed in order (success, fail, uncertain) and processing stops at the first
     * node that matches no payment. States set before that stop stay in place until the file pass
     * sets every payment again.
     */
    private boolean parseXmlPayStatus(Element rspTxInfo, PaymentInfo[] paymentInfos) {
        this.logger.info("使用报文解析付款状态");
        List<Element> successList = rspTxInfo.getChildren("SUCCESS_LIST");
        List<Element> failList = rspTxInfo.getChildren("FAIL_LIST");
        List<Element> unKnownList = rspTxInfo.getChildren("UNCERTAIN_LIST");
        boolean isAllUpdate = CollectionUtil.isNotEmpty(successList) || CollectionUtil.isNotEmpty(failList) || CollectionUtil.isNotEmpty(unKnownList);
        if (isAllUpdate) {
            isAllUpdate = this.parseListPayStatus(successList, paymentInfos, PaymentState.SUCCESS);
        }

        if (isAllUpdate) {
            isAllUpdate = this.parseListPayStatus(failList, paymentInfos, PaymentState.FAIL);
        }

        if (isAllUpdate) {
            isAllUpdate = this.parseListPayStatus(unKnownList, paymentInfos, PaymentState.UNKNOWN);
        }

        return isAllUpdate;
    }

    /**
     * An empty list returns true. It returns false at the first node that matches no payment,
     * leaving the rest of that list unapplied. The state comes from the list a node sits in, and
     * its STATUS and REMARK are stored as the bank's code and message.
     */
    private boolean parseListPayStatus(List<Element> nodeList, PaymentInfo[] paymentInfos, PaymentState toUpdate) {
        for (Element node : nodeList) {
            String memo1 = node.getChildTextTrim("FILE_MEMO1");
            String memo2 = node.getChildTextTrim("FILE_MEMO2");
            String status = node.getChildTextTrim("STATUS");
            String remark = node.getChildTextTrim("REMARK");
            PaymentInfo paymentInfo = this.getPaymentInfoByID(paymentInfos, memo1, memo2);
            if (paymentInfo != null) {
                EBGBusinessUtils.setPaymentState(paymentInfo, toUpdate, "", status, remark);
            } else {
                // 未匹配到付款记录，改用文件解析
                return false;
            }
        }
        return true;
    }

    /**
     * For each payment in array order, it compares memo1 and then memo2, ignoring case, against
     * both the payment id and the bank detail sequence id. The first payment that matches is
     * returned, and null is returned if none match.
     */
    private PaymentInfo getPaymentInfoByID(PaymentInfo[] paymentInfos, String memo1, String memo2) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            if (paymentInfo.getId().equalsIgnoreCase(memo1) || paymentInfo.getBankDetailSeqID().equalsIgnoreCase(memo1)) {
                return paymentInfo;
            }
            if (paymentInfo.getId().equalsIgnoreCase(memo2) || paymentInfo.getBankDetailSeqID().equalsIgnoreCase(memo2)) {
                return paymentInfo;
            }
        }
        return null;
    }
}
