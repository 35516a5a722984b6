/*
 * Builds the XML request bodies for each bank business and URL-decodes bank replies. Each pack
 * method makes a QLBankData root, adds an opReq header through packHead with the business code,
 * and fills a ReqParam element with business fields and the branch id. It then joins a
 * business-specific set of values with '|' into a signature string, sends that string to the
 * signing server through SignUtil, and extracts the signature with parseSign. Both the plain
 * string and the signature go into ReqParam as signDataStr and signData. The tree is serialized
 * with the request context charset, and a signing failure throws before any XML is returned.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.GxrcuMetaDataImpl;
import kd.ebg.aqap.banks.gxnx.dc.utils.GzipUtil;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.net.NetUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    /**
     * Used only by decodeResponse to log the decoded reply.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(Packer.class);

    /**
     * 薪金单结果查询
     */
    public static String packQuerySalary(BankPayRequest bankPayRequest) {

        // The batch query is keyed by the first payment's bank batch sequence id, so the list must
        // hold at least one payment.
        Element root = packRoot();
        Element opReq = packHead(root, Constant.SALARY_QUERY_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");
        String bankBatchSeqID = bankPayRequest.getPaymentInfos().get(0).getBankBatchSeqID();
        JDomUtils.addChild(reqParam, "flowNo", bankBatchSeqID);
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);
        StringBuilder sb = new StringBuilder();
        // Signature string is flowNo|branchId, e.g. "B001|6100" for batch id "B001".
        sb.append(bankBatchSeqID).append("|").append(Constant.BRANCH_ID_GX);
        JDomUtils.addChild(reqParam, "signDataStr", sb.toString());

        // A network round trip to the signing server. An I/O failure surfaces as a service
        // exception from SignUtil, and a refused signature as a RuntimeException from parseSign.
        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(sb.toString());
        String sign = parseSign(recvMsg);
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 薪金单文件发送上送
     */
    public static String packSalary(BankPayRequest bankPayRequest) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element root = packRoot();
        Element opReq = packHead(root, Constant.SALARY_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");
        // The header fields are read from the first payment only: its batch id, its payer account,
        // and the salary business code and name looked up by that account.
        JDomUtils.addChild(reqParam, "flowNo", paymentInfos.get(0).getBankBatchSeqID());
        JDomUtils.addChild(reqParam, "acct", paymentInfos.get(0).getAccNo());
        JDomUtils.addChild(reqParam, "proNo", BankBusinessConfig.getSalaryBusCode(paymentInfos.get(0).getAccNo()));
        JDomUtils.addChild(reqParam, "proName", BankBusinessConfig.getSalaryBusName(paymentInfos.get(0).getAccNo()));
        // totalQnt is the number of payments in the request.
        JDomUtils.addChild(reqParam, "totalQnt", paymentInfos.size() + "");

        // Sum of all amounts starting from 0.00, e.g. 100.50 + 200 gives 300.50. toPlainString
        // keeps the amount free of exponent notation.
        BigDecimal totalAmount = new BigDecimal("0.00");
        StringBuilder fileContent = new StringBuilder();

        for (int i = 0; i < paymentInfos.size(); i++) {

            PaymentInfo paymentInfo = paymentInfos.get(i);
            totalAmount = totalAmount.add(paymentInfo.getAmount());
            // Each payment becomes one comma-separated line: detail sequence id, payee account,
            // amount, payee name, explanation, then a newline.
            fileContent.append(paymentInfo.getBankDetailSeqID()).append(",")
                    .append(paymentInfo.getIncomeAccNo()).append(",")
                    .append(paymentInfo.getAmount().toPlainString()).append(",")
                    .append(paymentInfo.getIncomeAccName()).append(",")
                    .append(paymentInfo.getExplanation()).append("\n");
        }

        JDomUtils.addChild(reqParam, "totalAmt", totalAmount.toPlainString());

        String defaultCode = ResManager.loadKDString("0002-代发其他" , "Packer_0", "ebg-aqap-banks-gxnx-cmp",new Object[0]);
        // The use code is resolved from the first payment's use text, falling back to the default.
        // The value is expected as "code-name", and the first two '-' parts fill remarkCd and
        // remark, e.g. "0002" and "代发其他" for the default.
        String useCode = UseKeyWordService.getUseByKey(EBContext.getContext().getCustomID(), paymentInfos.get(0).getUseCN(), Constant.SALARY_CODE, defaultCode, "GXNX_CMP");
        String[] split = useCode.split("-");
        JDomUtils.addChild(reqParam, "remarkCd", split[0]);
        JDomUtils.addChild(reqParam, "remark", split[1]);

        // The file content is gzip-encoded by GzipUtil, and tabs, newlines and carriage returns
        // are stripped so the encoded text sits in fileName as one unbroken value.
        String fileCont = GzipUtil.gzipAndEncoder(fileContent.toString()).replaceAll("[\\t\\n\\r]", "");
        JDomUtils.addChild(reqParam, "fileName", fileCont);
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);

        StringBuilder stringBuilder = new StringBuilder();
        // Signature string is payerAccount|totalAmount|count, e.g. "ACC|300.50|2". It uses the
        // same total text as totalAmt.
        stringBuilder.append(paymentInfos.get(0).getAccNo()).append("|")
                .append(totalAmount.toPlainString()).append("|")
                .append(paymentInfos.size());
        JDomUtils.addChild(reqParam, "signDataStr", stringBuilder.toString());
        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(stringBuilder.toString());
        String sign = parseSign(recvMsg);
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 查询结果查询
     */
    public static String packQueryPay(BankPayRequest bankPayRequest) {

        // Queries the status of the first payment by its bank detail sequence id.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        Element root = packRoot();
        Element opReq = packHead(root, Constant.QUERY_PAY_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");
        JDomUtils.addChild(reqParam, "accountNo", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "serialNo", paymentInfo.getBankDetailSeqID());
        JDomUtils.addChild(reqParam, "currencyType", paymentInfo.getCurrency());
        // Begin and end date are both the submit-success date in yyyyMMdd, so the query covers one
        // day. getSubmitSuccessTime must be set, or format is called on null.
        String submitDate = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(reqParam, "beginDate", submitDate);
        JDomUtils.addChild(reqParam, "endDate", submitDate);
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);

        StringBuilder sb = new StringBuilder();
        // The signature covers account, currency and both dates but not serialNo:
        // accNo|currency|yyyyMMdd|yyyyMMdd.
        sb.append(paymentInfo.getAccNo()).append("|").append(paymentInfo.getCurrency()).append("|")
                .append(submitDate).append("|").append(submitDate);
        JDomUtils.addChild(reqParam, "signDataStr", sb.toString());

        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(sb.toString());
        String sign = parseSign(recvMsg);
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 行外转账
     */
    public static String packDiffBankPay(BankPayRequest bankPayRequest) {

        // Only the first payment of the request is sent.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        Element root = packRoot();
        Element opReq = packHead(root, Constant.DIFFBANK_PAY_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");
        JDomUtils.addChild(reqParam, "serialNo", paymentInfo.getBankDetailSeqID());
        JDomUtils.addChild(reqParam, "payAccount", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "currencyType", paymentInfo.getCurrency());
        JDomUtils.addChild(reqParam, "payAccountName", paymentInfo.getAccName());
        // fastFlg is "1" for urgent payments and "0" otherwise.
        if (paymentInfo.is2Urgent()) {
            JDomUtils.addChild(reqParam, "fastFlg", "1");
        } else {
            JDomUtils.addChild(reqParam, "fastFlg", "0");
        }
        JDomUtils.addChild(reqParam, "recAccount", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(reqParam, "recAccountName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(reqParam, "recBankCode", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(reqParam, "recBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(reqParam, "tranAmt", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(reqParam, "payUse", paymentInfo.getExplanation());
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);

        StringBuilder sb = new StringBuilder();
        // Unlike the same-bank string, this one includes the payee's CNAPS code between the payee
        // name and the amount.
        sb.append(paymentInfo.getAccNo()).append("|")
                .append(paymentInfo.getAccName()).append("|")
                .append(paymentInfo.getIncomeAccNo()).append("|")
                .append(paymentInfo.getIncomeAccName()).append("|")
                .append(paymentInfo.getIncomeCnaps()).append("|")
                .append(paymentInfo.getAmount().toPlainString());

        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(sb.toString());
        String sign = parseSign(recvMsg);
        // Signing happens before signDataStr is added, but signDataStr still comes before
        // signData, as in the other methods.
        JDomUtils.addChild(reqParam, "signDataStr", sb.toString());
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 行内转账
     */
    public static String packSameBankPay(BankPayRequest bankPayRequest) {

        // Only the first payment is sent, matching the batch size of one in the same-bank pay
        // implementation.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        Element root = packRoot();
        Element opReq = packHead(root, Constant.SAMEBANK_PAY_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");

        JDomUtils.addChild(reqParam, "serialNo", paymentInfo.getBankDetailSeqID());
        JDomUtils.addChild(reqParam, "payAccount", paymentInfo.getAccNo());
        JDomUtils.addChild(reqParam, "currencyType", paymentInfo.getCurrency());
        JDomUtils.addChild(reqParam, "payAccountName", paymentInfo.getAccName());
        JDomUtils.addChild(reqParam, "recAccount", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(reqParam, "recAccountName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(reqParam, "tranAmt", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(reqParam, "payUse", paymentInfo.getExplanation());
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);

        StringBuilder sb = new StringBuilder();
        // Signature string is payAccount|payAccountName|recAccount|recAccountName|amount, with no
        // currency or serial number.
        sb.append(paymentInfo.getAccNo()).append("|")
                .append(paymentInfo.getAccName()).append("|")
                .append(paymentInfo.getIncomeAccNo()).append("|")
                .append(paymentInfo.getIncomeAccName()).append("|")
                .append(paymentInfo.getAmount().toPlainString());

        JDomUtils.addChild(reqParam, "signDataStr", sb.toString());
        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(sb.toString());
        String sign = parseSign(recvMsg);
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 余额查询
     */
    public static String packBalance(BankBalanceRequest request) {

        BankAcnt acnt = request.getAcnt();

        Element root = packRoot();
        Element opReq = packHead(root, Constant.BALANCE_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");

        JDomUtils.addChild(reqParam, "accountNo", acnt.getAccNo());
        JDomUtils.addChild(reqParam, "currencyType", request.getBankCurrency());
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);

        /*
         签名串：cstNo|accountNo|branchId
         */
        StringBuilder signDataStr = new StringBuilder();
        // Starts with the customer number from the bank parameters, the same value packHead writes
        // into cstNo.
        signDataStr.append(RequestContextUtils.getBankParameterValue(GxrcuMetaDataImpl.CUSTOM_NO))
                .append("|").append(acnt.getAccNo()).append("|")
                .append(Constant.BRANCH_ID_GX);

        JDomUtils.addChild(reqParam, "signDataStr", signDataStr.toString());

        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(signDataStr.toString());
        String sign = parseSign(recvMsg);
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 交易明细查询
     */
    public static String packDetail(BankDetailRequest bankDetailRequest, String pageTag) {

        BankAcnt acnt = bankDetailRequest.getAcnt();

        Element root = packRoot();
        Element opReq = packHead(root, Constant.DETAIL_CODE);
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");

        JDomUtils.addChild(reqParam, "accountNo", acnt.getAccNo());
        JDomUtils.addChild(reqParam, "currencyType", bankDetailRequest.getBankCurrency());
        // Start and end dates are sent as yyyyMMdd.
        String start = bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String end = bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(reqParam, "beginDate", start);
        JDomUtils.addChild(reqParam, "endDate", end);
        // pageTag comes from the caller as the paging start position, and the page length is fixed
        // by Constant.pageSize.
        JDomUtils.addChild(reqParam, "turnPageBgnPos", pageTag);

        JDomUtils.addChild(reqParam, "turnPageShowQnt", String.valueOf(Constant.pageSize));
        JDomUtils.addChild(reqParam, "branchId", Constant.BRANCH_ID_GX);

        /*
         签名串：accountNo|currencyType|beginDate|endDate
         */
        StringBuilder sb = new StringBuilder();
        // The signature leaves out the paging fields, so every page of one query signs the same
        // string.
        sb.append(acnt.getAccNo()).append("|")
                .append(bankDetailRequest.getBankCurrency()).append("|")
                .append(start).append("|")
                .append(end);
        JDomUtils.addChild(reqParam, "signDataStr", sb.toString());

        String recvMsg = SignUtil.getInstance().sendAndRecvMsg(sb.toString());
        String sign = parseSign(recvMsg);
        JDomUtils.addChild(reqParam, "signData", sign);

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    private static Element packRoot() {
        return JDomUtils.createRoot("QLBankData");
    }

    private static Element packHead(Element root, String bsnCode) {

        // Each call stamps the current local time (yyyyMMddHHmmss) and the local host's MAC
        // address. Two requests built at different seconds therefore differ in reqTime.
        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "bsnCode", bsnCode);
        JDomUtils.addChild(opReq, "cstNo", RequestContextUtils.getBankParameterValue(GxrcuMetaDataImpl.CUSTOM_NO));
        JDomUtils.addChild(opReq, "reqTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JDomUtils.addChild(opReq, "reqMac", NetUtil.getMacAddress(NetUtil.getLocalhost()));
        return opReq;
    }

    private static String parseSign(String returnStr) {

        // Reads the signing server's reply as XML. head/result must be "0", otherwise a
        // RuntimeException is thrown with head/title. On success the text of body/sign is
        // returned.
        Element root = JDomUtils.string2Root(returnStr, RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        String result = head.getChildText("result");
        String title = head.getChildText("title");
        if (!"0".equalsIgnoreCase(result)) {
            throw new RuntimeException(String.format(ResManager.loadKDString("签名失败，原因：%1$s"
                    , "Packer_1", "ebg-aqap-banks-gxnx-cmp",new Object[0]),
                    title));
        }

        Element body = root.getChild("body");
        return body.getChildText("sign");
    }


    public static String decodeResponse(String responseStr) {

        try {
            // Decodes with the context charset and logs the result. If that charset is
            // unsupported, the input comes back unchanged and nothing is logged.
            String decode = URLDecoder.decode(responseStr, RequestContextUtils.getCharset());
            logger.info("url decode的响应报文：" + decode);
            return decode;
        } catch (UnsupportedEncodingException e) {
            return responseStr;
        }
    }
}
