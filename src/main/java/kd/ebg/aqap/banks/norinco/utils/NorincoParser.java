/*
 * Turns the bank's XML replies, read as GB18030, into the platform's response objects for balance
 * queries, history and same-day detail queries, payment submission and payment status queries.
 * Each public method parses the reply string through parseString2Root, takes the response element
 * and reads its result or resultset children. The balance and detail methods build model objects
 * when retCode is "0" and otherwise throw a service exception carrying retCode and errMsg. The two
 * payment methods never throw on a bad retCode: they set a state on the request's first
 * PaymentInfo and return it alone. All methods are static and share no state.
 */
package kd.ebg.aqap.banks.norinco.utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NorincoParser {

    /**
     * Every other method goes through this helper, so the GB18030 charset is fixed in this one
     * place for all replies.
     */
    public static Element parseString2Root(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, "GB18030");
        return root;
    }

    /**
     * Two layouts are accepted: a resultset with one result per account, or a single result
     * directly under response when there is no resultset. A resultset with no result children
     * yields an empty balance list. One failing account makes handleBalanceResult throw, so the
     * whole response is lost, not just that entry.
     */
    public static EBBankBalanceResponse parseBalance(String rspStr) {
        Element root = parseString2Root(rspStr);
        Element responseNode = root.getChild("response");
        List<BalanceInfo> balanceInfos = new ArrayList<>();
        Element resultsetNode = responseNode.getChild("resultset");
        if (resultsetNode != null) {
            // getChildren returns a raw list here, so each entry is cast to Element in the loop.
            List resultNodes = resultsetNode.getChildren("result");
            if (resultNodes != null && !resultNodes.isEmpty()) {
                for (Object resultNodeObj : resultNodes) {
                    Element resultNode = (Element) resultNodeObj;
                    BalanceInfo balanceInfo = handleBalanceResult(resultNode);
                    balanceInfos.add(balanceInfo);
                }
            }
        } else {
            Element resultNode = responseNode.getChild("result");
            BalanceInfo balanceInfo = handleBalanceResult(resultNode);
            balanceInfos.add(balanceInfo);
        }
        return new EBBankBalanceResponse(balanceInfos);
    }

    /**
     * The account fields are filled before retCode is checked, but on failure the object is
     * discarded because the method throws. On success the single Balance value is written as both
     * the available and the current balance.
     */
    private static BalanceInfo handleBalanceResult(Element resultNode) {
        BalanceInfo balanceInfo = new BalanceInfo();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(resultNode.getChildText("AccountCode"));
        bankAcnt.setAccName(resultNode.getChildText("AccountName"));
        bankAcnt.setCurrency(resultNode.getChildText("CurrencyCode"));
        balanceInfo.setBankAcnt(bankAcnt);
        // retCode is trimmed before the compare, so a padded " 0 " still counts as success; any
        // other value, including a missing retCode, goes to the error branch.
        if ("0".equals(resultNode.getChildTextTrim("retCode"))) {
            balanceInfo.setBankCurrency(resultNode.getChildText("CurrencyCode"));
            balanceInfo.setAvailableBalance(BigDecimalHelper.str2BigDecimal(resultNode.getChildText("Balance")));
            balanceInfo.setCurrentBalance(BigDecimalHelper.str2BigDecimal(resultNode.getChildText("Balance")));
            return balanceInfo;
        } else {
            balanceInfo.setError(resultNode.getChildTextTrim("retCode"));
            // The localized template's %s receives retCode and the trimmed errMsg, joined by
            // StringUtils.catWithSpace.
            String errorMsg = String.format(ResManager.loadKDString("查询余额失败 :%s", "NorincoParser_6", "ebg-aqap-banks-norinco",
                    new Object[0]), StringUtils.catWithSpace(
                    resultNode.getChildTextTrim("retCode"), resultNode.getChildTextTrim("errMsg")));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    /**
     * Any overall retCode other than "0", read from response/result, throws. On "0" each
     * resultset/result becomes one DetailInfo. Account number and name come from the request, not
     * from the row. Currency comes from the request's bank currency.
     */
    public static EBBankDetailResponse parseHisDetail(BankDetailRequest request, String rspStr) {
        Element root = parseString2Root(rspStr);
        Element responseNode = root.getChild("response");
        String retCode = responseNode.getChild("result").getChildTextTrim("retCode");
        List<DetailInfo> detailInfos = new ArrayList<>();
        if ("0".equals(retCode)) {
            Element resultsetNode = responseNode.getChild("resultset");
            List results = resultsetNode.getChildren("result");
            for (Object resultObj : results) {
                DetailInfo detailInfo = new DetailInfo();
                BankAcnt acnt = request.getAcnt();
                detailInfo.setAccNo(acnt.getAccNo());
                detailInfo.setAccName(acnt.getAccName());
                Element resultNode = (Element) resultObj;
                String transDateStr = resultNode.getChildTextTrim("TransDate");
                // TransDate must match yyyy-MM-dd exactly. Any other form throws
                // DateTimeParseException and aborts the whole parse, with no skipping of the bad
                // row.
                LocalDate transDate = LocalDate.parse(transDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                detailInfo.setTransDate(transDate);
                // The reply carries only a date, so the transaction time is set to midnight of
                // that day.
                detailInfo.setTransTime(transDate.atStartOfDay());
                // TransNo must parse as an int. An empty, missing or non-numeric value throws
                // NumberFormatException for the whole reply.
                detailInfo.setSerialNo(Integer.parseInt(resultNode.getChildTextTrim("TransNo")));
                detailInfo.setTransType(resultNode.getChildTextTrim("TransType"));
                detailInfo.setReceiptNo(resultNode.getChildTextTrim("CheckNo"));
                detailInfo.setOppAccNo(resultNode.getChildTextTrim("OppAccountCode"));
                detailInfo.setOppAccName(resultNode.getChildTextTrim("OppAccountName"));
                detailInfo.setOppBankName(resultNode.getChildTextTrim("OppBankName"));
                String side = resultNode.getChildTextTrim("Side");
                // Side is compared with the configured CREDIT and DEBIT values; the matching
                // amount is taken from Amount and the opposite side is set to zero. If Side
                // matches neither value, both amounts stay unset.
                if (PropertiesConstants.getValue("CREDIT").equals(side)) {
                    detailInfo.setCreditAmount(BigDecimalHelper.str2BigDecimal(resultNode.getChildTextTrim("Amount")));
                    detailInfo.setDebitAmount(new BigDecimal(0));
                } else if (PropertiesConstants.getValue("DEBIT").equals(side)) {
                    detailInfo.setDebitAmount(BigDecimalHelper.str2BigDecimal(resultNode.getChildTextTrim("Amount")));
                    detailInfo.setCreditAmount(new BigDecimal(0));
                }
                detailInfo.setExplanation(resultNode.getChildTextTrim("Description"));
                detailInfo.setUseCn(resultNode.getChildTextTrim("Uses"));
                detailInfo.setCurrency(request.getBankCurrency());
                detailInfos.add(detailInfo);
            }
            return new EBBankDetailResponse(detailInfos);
        } else {
            // The failure text is read from the same response/result element as retCode; no
            // resultset is consulted on this path.
            String errorMsg = String.format(
                    ResManager.loadKDString("查询历史明细失败 :%s", "NorincoParser_7", "ebg-aqap-banks-norinco", new Object[0]),
                    StringUtils.catWithSpace(retCode, responseNode.getChild("result").getChildTextTrim("errMsg")));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    /**
     * Parses the same row layout as parseHisDetail, with the same failure behaviour, except for
     * two differences. The account number is taken from each row's AccountCode instead of the
     * request. The row's TransDate replaces the request's start date.
     */
    public static EBBankDetailResponse parseTodayDetail(BankDetailRequest request, String rspStr) {
        Element root = parseString2Root(rspStr);
        Element responseNode = root.getChild("response");
        String retCode = responseNode.getChild("result").getChildTextTrim("retCode");
        List<DetailInfo> detailInfos = new ArrayList<>();
        if ("0".equals(retCode)) {
            Element resultsetNode = responseNode.getChild("resultset");
            List results = resultsetNode.getChildren("result");
            for (Object resultObj : results) {
                DetailInfo detailInfo = new DetailInfo();
                BankAcnt acnt = request.getAcnt();
                detailInfo.setAccNo(acnt.getAccNo());
                detailInfo.setAccName(acnt.getAccName());
                // This value is provisional: the row's TransDate overwrites it a few lines below.
                detailInfo.setTransDate(request.getStartDate());
                Element resultNode = (Element) resultObj;
                // This overwrites the request account number set just above; the account name
                // still comes from the request.
                detailInfo.setAccNo(resultNode.getChildTextTrim("AccountCode"));
                String transDateStr = resultNode.getChildTextTrim("TransDate");
                LocalDate transDate = LocalDate.parse(transDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                detailInfo.setTransDate(transDate);
                detailInfo.setTransTime(transDate.atStartOfDay());
                detailInfo.setSerialNo(Integer.parseInt(resultNode.getChildTextTrim("TransNo")));
                detailInfo.setTransType(resultNode.getChildTextTrim("TransType"));
                detailInfo.setReceiptNo(resultNode.getChildTextTrim("CheckNo"));
                detailInfo.setOppAccNo(resultNode.getChildTextTrim("OppAccountCode"));
                detailInfo.setOppAccName(resultNode.getChildTextTrim("OppAccountName"));
                detailInfo.setOppBankName(resultNode.getChildTextTrim("OppBankName"));
                String side = resultNode.getChildTextTrim("Side");
                if (PropertiesConstants.getValue("CREDIT").equals(side)) {
                    detailInfo.setCreditAmount(BigDecimalHelper.str2BigDecimal(resultNode.getChildTextTrim("Amount")));
                    detailInfo.setDebitAmount(new BigDecimal(0));
                } else if (PropertiesConstants.getValue("DEBIT").equals(side)) {
                    detailInfo.setDebitAmount(BigDecimalHelper.str2BigDecimal(resultNode.getChildTextTrim("Amount")));
                    detailInfo.setCreditAmount(new BigDecimal(0));
                }
                detailInfo.setExplanation(resultNode.getChildTextTrim("Description"));
                detailInfo.setUseCn(resultNode.getChildTextTrim("Uses"));
                detailInfo.setCurrency(request.getBankCurrency());
                detailInfos.add(detailInfo);
            }
            return new EBBankDetailResponse(detailInfos);
        } else {
            String errorMsg = String.format(
                    ResManager.loadKDString("查询今日明细失败 :%s", "NorincoParser_8", "ebg-aqap-banks-norinco", new Object[0]),
                    StringUtils.catWithSpace(retCode, responseNode.getChild("result").getChildTextTrim("errMsg")));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    /**
     * Only the first PaymentInfo of the request is read and updated, and the response lists only
     * that one. Submission never yields SUCCESS or FAIL here. retCode 0, 1 or 2 marks the payment
     * SUBMITED, and parseQueryTransactionPay decides the final state. Any other code, including a
     * missing one, gives UNKNOWN.
     */
    public static EBBankPayResponse parseTransactionPay(BankPayRequest request, String rspStr) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        EBBankPayResponse response = new EBBankPayResponse();
        Element root = parseString2Root(rspStr);
        Element responseNode = root.getChild("response");
        Element resultNode = responseNode.getChild("result");
        String retCode = resultNode.getChildTextTrim("retCode");
        if ("0".equals(retCode) || "1".equals(retCode) || "2".equals(retCode)) {
            // 已受理，最终结果需通过查询确认
            String tranFlag = resultNode.getChildTextTrim("TranFlag");
            String errMsg = resultNode.getChildTextTrim("errMsg");
            // The bank message prefers TranFlag and falls back to errMsg when TranFlag is empty.
            // For example, retCode "1" with no TranFlag stores errMsg.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", retCode,
                    StringUtils.isNotEmpty(tranFlag) ? tranFlag : errMsg);
        } else {
            // 其他返回码视为状态未知
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", retCode, resultNode.getChildTextTrim("errMsg"));
        }
        response.setPaymentInfos(Collections.singletonList(paymentInfo));
        return response;
    }

    /**
     * Maps a status query's retCode onto the request's first PaymentInfo. "1" or "2" stays
     * SUBMITED as still in process; "0" becomes SUCCESS; "3" or "4" becomes FAIL; anything else,
     * including a missing code, is UNKNOWN. Here "0" means a finished success, while in
     * parseTransactionPay it only means accepted.
     */
    public static EBBankPayResponse parseQueryTransactionPay(BankPayRequest request, String rspStr) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        EBBankPayResponse response = new EBBankPayResponse();
        Element root = parseString2Root(rspStr);
        Element responseNode = root.getChild("response");
        Element resultNode = responseNode.getChild("result");
        String retCode = resultNode.getChildTextTrim("retCode");
        String errMsg = resultNode.getChildTextTrim("errMsg");
        // For the SUBMITED, SUCCESS and UNKNOWN branches the stored message prefers Description
        // and falls back to errMsg. The FAIL branch uses errMsg only, with an empty status text.
        String description = resultNode.getChildTextTrim("Description");
        if ("1".equalsIgnoreCase(retCode) || "2".equalsIgnoreCase(retCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "NorincoParser_3", "ebg-aqap-banks-norinco",
                            new Object[0]), retCode, StringUtils.isNotEmpty(description) ? description : errMsg);
        } else if ("0".equalsIgnoreCase(retCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "NorincoParser_4", "ebg-aqap-banks-norinco",
                            new Object[0]), retCode, StringUtils.isNotEmpty(description) ? description : errMsg);
        } else if ("3".equalsIgnoreCase(retCode) || "4".equalsIgnoreCase(retCode)) {
            // For example, retCode "4" with errMsg "x" stores FAIL, code "4" and message "x",
            // ignoring any Description.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", retCode, resultNode.getChildTextTrim("errMsg"));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "NorincoParser_5", "ebg-aqap-banks-norinco",
                            new Object[0]), retCode, StringUtils.isNotEmpty(description) ? description : errMsg);
        }
        // The list holds only the PaymentInfo updated in place above, so the caller sees the new
        // state on the request's own object as well.
        response.setPaymentInfos(Collections.singletonList(paymentInfo));
        return response;
    }
}
