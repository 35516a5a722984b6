/*
 * Builds the XML request bodies sent to the bank for balance, today's detail, history detail,
 * payment and payment-status queries. Each pack method starts from packRoot's norfico/request
 * skeleton, adds a command plus a parameter element holding the fields, and serialises the tree
 * with the context charset. The balance, detail and payment packers each draw a fresh package id
 * from getPackageId, write it into the request and store it as the PackageID running parameter.
 * The payment packer also saves that id on the payment info as its bank batch sequence id, which
 * packQueryTransactionPay later sends back, so a status query has to follow the payment it checks.
 */
package kd.ebg.aqap.banks.norinco.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NorincoPacker {

    /**
     * Element name of the package id in each request, and also the key under which the id is
     * stored as a running parameter.
     */
    public static final String PackageID = "PackageID";

    /**
     * Last sequence value handed out, counted in tenths of a second since the epoch; it is shared
     * by all threads so the values keep rising within this JVM.
     */
    private static final AtomicLong LAST_TICK = new AtomicLong();

    /**
     * Every pack method starts from this skeleton, then fetches the request child by name and
     * hangs the command and parameters under it.
     */
    public static Element packRoot() {
        Element root = JDomUtils.createRoot("norfico");
        JDomUtils.addChild(root, "request");
        return root;
    }

    /**
     * @return 本次请求的唯一标识packageId，由用户ID、日期和时间戳片段拼接而成，长度须为21位；
     * 通过运行态参数传递，查询银行处理状态时依靠它来查询。
     */
    public static String getPackageId() {
        // 用户ID，查询银行处理状态时按此筛选
        String userId = RequestContextUtils.getBankParameterValue("USER_ID");
        LocalDateTime dateTime = LocalDateTime.now();
        String dateStr = dateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // 取毫秒时间戳中的7位作为当天内的序号
        // （同一 100 毫秒内的请求依次取下一个，不重复）
        long tick = LAST_TICK.updateAndGet(last -> Math.max(last + 1, dateTime.toInstant(ZoneOffset.of("+8")).toEpochMilli() / 100));
        // substring(4, 11) keeps the digits at indexes 4 to 10, which are the last seven when the
        // tick has eleven digits; for example, tick 17123456789 gives 3456789. A tick shorter than
        // eleven digits makes substring throw.
        String sq = String.valueOf(tick).substring(4, 11);
        String packageId = userId + dateStr + sq;
        // The date contributes eight digits and the sequence seven, so this check passes only when
        // USER_ID is six characters long; a null USER_ID concatenates as the text null and also
        // fails here.
        if (packageId.length() != 21) {
            throw new EBServiceException(String.format(ResManager.loadKDString("PackageId不正确%s", "NorincoPacker_1", "ebg-aqap-banks-norinco",
                    new Object[0]), packageId));
        }
        return packageId;
    }

    public static String packBalance(BankBalanceRequest request) {
        Element root = packRoot();
        Element requestNode = root.getChild("request");
        JDomUtils.addChild(requestNode, "command", "query.balance");
        Element parameterNode = JDomUtils.addChild(requestNode, "parameter");
        // The balance date comes from the request's start date, not from today.
        JDomUtils.addChild(parameterNode, "TransDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        StringBuilder accountStr = new StringBuilder();
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        // Account numbers are comma-joined and the trailing comma is then removed, so accounts A
        // and B give A,B; a null or empty list leaves AccountCode empty.
        if (bankAcntList != null && bankAcntList.size() > 0) {
            for (BankAcnt bankAcnt : bankAcntList) {
                accountStr.append(bankAcnt.getAccNo()).append(",");
            }
            accountStr.deleteCharAt(accountStr.length() - 1);
        }
        JDomUtils.addChild(parameterNode, "AccountCode", accountStr.toString());

        EBContext context = EBContext.getContext();

        // 用户ID，查询银行处理状态时按此筛选
        JDomUtils.addChild(parameterNode, "UserID", context.getParameter().getBankParameter("USER_ID"));
        String packageId = getPackageId();
        JDomUtils.addChild(parameterNode, PackageID, packageId);
        // Saving the id as a running parameter keeps it readable after packing, apart from the
        // returned XML string.
        RequestContextUtils.setRunningParam(PackageID, packageId);

        return JDomUtils.root2String(root, context.getCharsetName());
    }

    public static String packTodayDetail(BankDetailRequest request) {
        Element root = packRoot();
        Element requestNode = root.getChild("request");
        JDomUtils.addChild(requestNode, "command", "query.current.detail");
        Element parameterNode = JDomUtils.addChild(requestNode, "parameter");
        // Only one account per request is sent, taken from the request header, and today's detail
        // sends no date element.
        JDomUtils.addChild(parameterNode, "AccountCode", request.getHeader().getAcnt().getAccNo());

        EBContext context = EBContext.getContext();

        // 用户ID，查询银行处理状态时按此筛选
        JDomUtils.addChild(parameterNode, "UserID", context.getParameter().getBankParameter("USER_ID"));
        String packageId = getPackageId();
        JDomUtils.addChild(parameterNode, PackageID, packageId);
        RequestContextUtils.setRunningParam(PackageID, packageId);

        return JDomUtils.root2String(root, context.getCharsetName());
    }

    public static String packHisDetail(BankDetailRequest request) {
        Element root = packRoot();
        Element requestNode = root.getChild("request");
        JDomUtils.addChild(requestNode, "command", "query.history.detail");
        Element parameterNode = JDomUtils.addChild(requestNode, "parameter");
        JDomUtils.addChild(parameterNode, "AccountCode", request.getHeader().getAcnt().getAccNo());
        // Both bounds use the compact yyyyMMdd form.
        JDomUtils.addChild(parameterNode, "BeginDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(parameterNode, "EndDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        EBContext context = EBContext.getContext();

        // 用户ID，查询银行处理状态时按此筛选
        JDomUtils.addChild(parameterNode, "UserID", context.getParameter().getBankParameter("USER_ID"));
        String packageId = getPackageId();
        JDomUtils.addChild(parameterNode, PackageID, packageId);
        RequestContextUtils.setRunningParam(PackageID, packageId);
        return JDomUtils.root2String(root, context.getCharsetName());
    }


    public static String packTransactionPay(BankPayRequest request) {
        Element root = packRoot();
        Element requestNode = root.getChild("request");
        JDomUtils.addChild(requestNode, "command", "transaction.pay");
        Element parameterNode = JDomUtils.addChild(requestNode, "parameter");
        // The transaction date is the system's current date at packing time.
        JDomUtils.addChild(parameterNode, "TransDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        if (paymentInfos != null && !paymentInfos.isEmpty()) {

            // Only the first payment info is packed; any others in the list are not sent.
            PaymentInfo paymentInfo = paymentInfos.get(0);
            JDomUtils.addChild(parameterNode, "AccountCode", paymentInfo.getAccNo());
            JDomUtils.addChild(parameterNode, "AccountName", paymentInfo.getAccName());
            JDomUtils.addChild(parameterNode, "BankName", paymentInfo.getBankName());
            JDomUtils.addChild(parameterNode, "OppAccountCode", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(parameterNode, "OppAccountName", paymentInfo.getIncomeAccName());
            JDomUtils.addChild(parameterNode, "OppBankName", paymentInfo.getIncomeBankName());
            // Individual payees are sent as 1 and all others as 0.
            JDomUtils.addChild(parameterNode, "OppAccountType", paymentInfo.getIndividual() ? "1" : "0");
            JDomUtils.addChild(parameterNode, "OppBankProvince", paymentInfo.getIncomeProvince());
            JDomUtils.addChild(parameterNode, "OppBankCity", paymentInfo.getIncomeCity());
            JDomUtils.addChild(parameterNode, "OppBankCode", paymentInfo.getIncomeCnaps());
            JDomUtils.addChild(parameterNode, "Amount", paymentInfo.getAmount().toString());
            JDomUtils.addChild(parameterNode, "CurrencyCode", paymentInfo.getCurrency());
            JDomUtils.addChild(parameterNode, "Uses", paymentInfo.getUseCn());
            // pay maps to ProxyType 0 and agent to 1, compared without case; any other sub
            // business type sends no ProxyType element.
            String subBizType = paymentInfo.getSubBizType();
            if (subBizType.equalsIgnoreCase("pay")) {
                JDomUtils.addChild(parameterNode, "ProxyType", "0");
            } else if (subBizType.equalsIgnoreCase("agent")) {
                JDomUtils.addChild(parameterNode, "ProxyType", "1");
            }
            // Urgent payments are sent as PayType 1 and normal ones as 0.
            JDomUtils.addChild(parameterNode, "PayType", paymentInfo.is2Urgent() ? "1" : "0");
            JDomUtils.addChild(parameterNode, "Description", paymentInfo.getExplanation());

            String packageId = getPackageId();
            // The id is kept on the payment info as its bank batch sequence id so that
            // packQueryTransactionPay can ask about this exact submission.
            paymentInfo.setBankBatchSeqID(packageId);
            RequestContextUtils.setRunningParam(PackageID, packageId);
            JDomUtils.addChild(parameterNode, PackageID, packageId);

            EBContext context = EBContext.getContext();
            // 用户ID，查询银行处理状态时按此筛选
            JDomUtils.addChild(parameterNode, "UserID", context.getParameter().getBankParameter("USER_ID"));
            return JDomUtils.root2String(root, context.getCharsetName());
        } else {
            // A null or empty payment list is rejected before anything is packed.
            throw new EBServiceException();
        }
    }

    public static String packQueryTransactionPay(BankPayRequest request) {
        Element root = packRoot();
        Element requestNode = root.getChild("request");
        JDomUtils.addChild(requestNode, "command", "query.transaction.pay");
        Element parameterNode = JDomUtils.addChild(requestNode, "parameter");
        // TransDate is again the current date at query time, not the date the payment was packed.
        JDomUtils.addChild(parameterNode, "TransDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        PaymentInfo paymentInfo = null;
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        if (paymentInfos != null && !paymentInfos.isEmpty()) {
            paymentInfo = paymentInfos.get(0);
            EBContext context = EBContext.getContext();
            // 用户ID，查询银行处理状态时按此筛选
            JDomUtils.addChild(parameterNode, "UserID", context.getParameter().getBankParameter("USER_ID"));
            // No new id is generated here: the query reuses the package id that packTransactionPay
            // saved on the payment info.
            JDomUtils.addChild(parameterNode, PackageID, paymentInfo.getBankBatchSeqId());
            return JDomUtils.root2String(root, context.getCharsetName());
        } else {
            throw new EBServiceException();
        }
    }

}
