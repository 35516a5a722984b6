/*
 * Sends a batch of payments to the bank front end as one XML instruction, with one InstrContent
 * block per PaymentInfo. The reply is then mapped back onto those same PaymentInfo objects.
 * ApplyCode links the two steps: pack writes each payment's bank detail sequence id into it, and
 * parse uses it to find the payment to update. Bank business codes are then sorted into submitted,
 * failed or unknown states. Status follow-up is delegated to QueryPayImpl.
 */
package kd.ebg.aqap.banks.itbjfcl.dc.services.payment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.itbjfcl.dc.ITBJFCLMetaDataImpl;
import kd.ebg.aqap.banks.itbjfcl.dc.services.util.Helper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/FrontEnd/FrontEndServlet");
    }

    @Override
    public int getBatchSize() {
        // At most 100 payments go into one request, so one instruction carries up to 100
        // InstrContent blocks.
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // QueryPayImpl is the class used to query payment status after submission.
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element root = JDomUtils.createRoot("Iss_Itreasury");
        Element instrReq = JDomUtils.addChild(root, "InstrReq");
        JDomUtils.addChild(instrReq, "OperationType", "1");
        JDomUtils.addChild(instrReq, "SystemID", "ERP");
        // The batch number comes from the first payment only, so the list must not be empty:
        // get(0) throws on an empty list.
        JDomUtils.addChild(instrReq, "BatchNo", paymentInfos.get(0).getBankBatchSeqID());
        JDomUtils.addChild(instrReq, "IsManual", "0" /*TODO:是否手工补单*/);
        JDomUtils.addChild(instrReq, "SendTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSS")));

        for (PaymentInfo paymentInfo : paymentInfos) {
            Element instrContent = JDomUtils.addChild(instrReq, "InstrContent");
            // parse matches reply rows back to payments through this value, so it must be unique
            // within the batch.
            JDomUtils.addChild(instrContent, "ApplyCode", paymentInfo.getBankDetailSeqID());
            JDomUtils.addChild(instrContent, "CurrencyCode", paymentInfo.getCurrency());
            // The client code is a bank-level parameter, so every block in a batch carries the
            // same value.
            String custno = RequestContextUtils.getBankParameterValue(ITBJFCLMetaDataImpl.custno);
            JDomUtils.addChild(instrContent, "ClientCode", custno);
            // The booking time's date is used when one is set; otherwise today's date is sent as
            // the expected date.
            JDomUtils.addChild(instrContent, "ExpectDate", paymentInfo.getBookingTime() != null ? paymentInfo.getBookingTime().toLocalDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) : LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            JDomUtils.addChild(instrContent, "Amount", paymentInfo.getAmount().toString());
            boolean innerPayAcnt = Helper.isInnerAcnt(paymentInfo.getAccNo());
            String paytype = ""; // PayType	String(1)	付款种类	1.行内转帐；2.同行非行内转帐；3.跨行转帐
            // Only an inner paying account sending to the same bank gets PayType "2". Every other
            // combination, including non-inner accounts, is sent as "3".
            if (innerPayAcnt && !paymentInfo.is2SameBank()) {
                paytype = "3";
            } else if (innerPayAcnt && paymentInfo.is2SameBank()) {
                paytype = "2";
            } else {
                paytype = "3";
            }
            JDomUtils.addChild(instrContent, "PayType", paytype);
            // "1" marks a payee who is an individual, "0" a company.
            JDomUtils.addChild(instrContent, "IsPrivatePayID", paymentInfo.is2Individual() ? "1" : "0");
            JDomUtils.addChild(instrContent, "PayAccountNo", paymentInfo.getAccNo());
            JDomUtils.addChild(instrContent, "RecAccountNo", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(instrContent, "RecAccountName", paymentInfo.getIncomeAccName());
            JDomUtils.addChild(instrContent, "RecBankName", paymentInfo.getIncomeBankName());
            JDomUtils.addChild(instrContent, "RecBankProvince", paymentInfo.getIncomeProvince());
            JDomUtils.addChild(instrContent, "RecBankCity", paymentInfo.getIncomeCity());
            JDomUtils.addChild(instrContent, "RecBankCNAPSNO", paymentInfo.getIncomeCnaps());
            JDomUtils.addChild(instrContent, "RecBankUnionNO", ""); // TODO:跨系统行号
            JDomUtils.addChild(instrContent, "RecBankAgencyNO", ""); // TODO:代理行号
            JDomUtils.addChild(instrContent, "PayAbstract", paymentInfo.getExplanation());
            JDomUtils.addChild(instrContent, "IsNonProductionID", "0");
            JDomUtils.addChild(instrContent, "PlanProjectCode", "");
            JDomUtils.addChild(instrContent, "CreateUserName", paymentInfo.getPaybillCreator());
            JDomUtils.addChild(instrContent, "ComfirmUserName", paymentInfo.getPaybillAuditor());
            JDomUtils.addChild(instrContent, "SignText", "");
            JDomUtils.addChild(instrContent, "MoneyUseCode", "");
            JDomUtils.addChild(instrContent, "MoneyUseExplain", paymentInfo.getUseCN());
            JDomUtils.addChild(instrContent, "REVERSE1", "");
            JDomUtils.addChild(instrContent, "REVERSE2", "");
            JDomUtils.addChild(instrContent, "REVERSE3", "");
            JDomUtils.addChild(instrContent, "REVERSE4", "");
            JDomUtils.addChild(instrContent, "REVERSE5", "");
        }

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseXml, RequestContextUtils.getCharset());

        // 响应结果(正文)InstrRen
        Element instrRen = JDomUtils.getChildElement(root, "InstrRen");
        // The header code and description are read but play no part in the result. Each payment's
        // state comes only from its own RenContent row.
        JDomUtils.getChildText(instrRen, "ProcessCode");
        JDomUtils.getChildText(instrRen, "ProcessDesc");

        List<Element> elements = instrRen.getChildren("RenContent");

        for (Element renContent : elements) {
            String applyCode = JDomUtils.getChildText(renContent, "ApplyCode");
            String businessCode = JDomUtils.getChildText(renContent, "BusinessCode");
            String businessDesc = JDomUtils.getChildText(renContent, "BusinessDesc");
            String instructionStatusDesc = JDomUtils.getChildText(renContent, "InstructionStatusDesc");
            // Rows whose ApplyCode matches none of the sent payments are skipped. A payment with
            // no row in the reply keeps whatever state it had before.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, applyCode);
            if (paymentInfo == null) {
                continue;
            }

            // These codes are recorded as SUBMITED (bank processing). That includes "0000", which
            // is not treated as a final success here, and the review codes "0004" and "0005".
            if ("0000".equalsIgnoreCase(businessCode) || "0001".equalsIgnoreCase(businessCode)
                    || "0002".equalsIgnoreCase(businessCode) || "0004".equalsIgnoreCase(businessCode)
                    || "0005".equalsIgnoreCase(businessCode) || "0007".equalsIgnoreCase(businessCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_1", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), businessCode, businessDesc);
            } else if ("0003".equalsIgnoreCase(businessCode) || "0006".equalsIgnoreCase(businessCode)
                    || "0008".equalsIgnoreCase(businessCode) || "0009".equalsIgnoreCase(businessCode)
                    || "0010".equalsIgnoreCase(businessCode) || "9001".equalsIgnoreCase(businessCode)
                    || "9999".equalsIgnoreCase(businessCode)) {
                // These codes are recorded as FAIL. InstructionStatusDesc is preferred as the
                // message, and BusinessDesc is used only when it is empty.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PaymentImpl_2", "ebg-aqap-banks-itbjfcl-dc", new Object[0])
                        , businessCode, StringUtils.isNotEmpty(instructionStatusDesc) ? instructionStatusDesc : businessDesc);
            } else {
                // 0000	指令成功（银行处理成功）
                // 0001	指令未处理（银行未处理）
                // 0002	指令已接收（银行已接收）
                // 0003	指令已接收但处理终止（银行已接收但处理终止）
                // 0004	经办复核已通过
                // 0005	经办复核未通过
                // 0006	经办复核处理终止
                // 0007	该笔业务与另一笔尚未办理的付款交易相同
                // 0008	指令被拒绝（银行已接收但拒绝订单）
                // 0009	人工审核中
                // 0010	人工审核未通过
                // 9001	客户节点处于非法、挂起或已注销状态
                // 9999 异常
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PaymentImpl_0", "ebg-aqap-banks-itbjfcl-dc", new Object[0])
                        , businessCode, businessDesc);
            }
        }
        // The response wraps the same request list, whose entries were updated in place above.
        return new EBBankPayResponse(paymentInfos);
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
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returning true lets this implementation accept every payment, with no filtering by
        // account or payee.
        return true;
    }

}
