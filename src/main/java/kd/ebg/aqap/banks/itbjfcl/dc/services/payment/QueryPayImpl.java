/*
 * Builds an XML status query for a batch of payments and maps the bank's XML reply back onto those
 * same payments. pack writes one QueryContent per payment, keyed by its bank detail sequence id.
 * parse matches each RenContent to a payment by ApplyCode and sets its state from the instruction
 * status code, or from the business code when that status is "0". The request's PaymentInfo list
 * is updated in place and returned inside the response. Both directions use the request context
 * charset.
 */
package kd.ebg.aqap.banks.itbjfcl.dc.services.payment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    public QueryPayImpl() {

    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        // Path appended to the connection for both sending the query and receiving the reply.
        factory.setUri("/FrontEnd/FrontEndServlet");
    }

    @Override
    public int getBatchSize() {
        // Batch size reported to the framework; pack itself does not cap the count and writes one
        // QueryContent for every payment in the request.
        return 100;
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
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.createRoot("Iss_Itreasury");

        Element queryReq = JDomUtils.addChild(root, "QueryReq");
        JDomUtils.addChild(queryReq, "OperationType", "2");
        JDomUtils.addChild(queryReq, "SystemID", "ERP");
        // Local server time with millisecond precision, the milliseconds separated from the
        // seconds by a space rather than a dot.
        JDomUtils.addChild(queryReq, "SendTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSS")));

        // An empty payment list still produces a valid QueryReq carrying only the three header
        // fields.
        paymentInfos.forEach(paymentInfo -> {
            Element queryContent = JDomUtils.addChild(queryReq, "QueryContent");
            // This id is echoed back as ApplyCode in the reply and is the only key parse uses to
            // find the payment again.
            JDomUtils.addChild(queryContent, "ApplyCode", paymentInfo.getBankDetailSeqID());
            // The five REVERSE fields are always sent as empty elements.
            JDomUtils.addChild(queryContent, "REVERSE1", "");
            JDomUtils.addChild(queryContent, "REVERSE2", "");
            JDomUtils.addChild(queryContent, "REVERSE3", "");
            JDomUtils.addChild(queryContent, "REVERSE4", "");
            JDomUtils.addChild(queryContent, "REVERSE5", "");
        });
        String packStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());


        return packStr;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String bankResponse) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Decoded with the same context charset used to encode the request in pack.
        Element root = JDomUtils.string2Root(bankResponse, RequestContextUtils.getCharset());

        Element queryRen = JDomUtils.getChildElement(root, "QueryRen");
        JDomUtils.getChildText(queryRen, "ProcessCode");
        JDomUtils.getChildText(queryRen, "ProcessDesc");


        // Each RenContent is handled on its own, so reply order does not matter and payments the
        // bank leaves out keep their earlier state.
        List<Element> elements = queryRen.getChildren("RenContent");
        for (Element renContent : elements) {
            String applyCode = JDomUtils.getChildText(renContent, "ApplyCode");
            String businessCode = JDomUtils.getChildText(renContent, "BusinessCode");
            String businessDesc = JDomUtils.getChildText(renContent, "BusinessDesc");
            String instructionStatusCode = JDomUtils.getChildText(renContent, "InstructionStatusCode");
            String instructionStatusDesc = JDomUtils.getChildText(renContent, "InstructionStatusDesc");

            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, applyCode);
            // A reply whose ApplyCode matches no payment in this batch is skipped rather than
            // treated as an error.
            if (paymentInfo == null) {
                continue;
            }



            // Status "0" defers to the business code: for example status "0" with business code
            // "0007" gives SUCCESS, "0003" gives FAIL, and "0001" gives SUBMITED. The business
            // code and description, not the status ones, are stored on the payment.
            if("0".equalsIgnoreCase(instructionStatusCode)) {
                if( "0000".equalsIgnoreCase(businessCode) || "0001".equalsIgnoreCase(businessCode)|| "0002".equalsIgnoreCase(businessCode)|| "0004".equalsIgnoreCase(businessCode)|| "0005".equalsIgnoreCase(businessCode) ) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_1", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), businessCode, businessDesc);
                }
                else if( "0003".equalsIgnoreCase(businessCode) || "0006".equalsIgnoreCase(businessCode)|| "0008".equalsIgnoreCase(businessCode)|| "0009".equalsIgnoreCase(businessCode)|| "0010".equalsIgnoreCase(businessCode)|| "9001".equalsIgnoreCase(businessCode)|| "9999".equalsIgnoreCase(businessCode) ) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), businessCode, businessDesc);
                }
                else if( "0007".equalsIgnoreCase(businessCode) ) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), businessCode, businessDesc);
                }
                else{
                    // Any business code not listed above, including a missing one, becomes
                    // UNKNOWN, so the payment is neither failed nor completed.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), businessCode, businessDesc);
                }
            }
            else if("1".equalsIgnoreCase(instructionStatusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), instructionStatusCode, instructionStatusDesc);
            }
            else if("3".equalsIgnoreCase(instructionStatusCode)|| "4".equalsIgnoreCase(instructionStatusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), instructionStatusCode, instructionStatusDesc);
            }
            else if("5".equalsIgnoreCase(instructionStatusCode)|| "6".equalsIgnoreCase(instructionStatusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_1", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), instructionStatusCode, instructionStatusDesc);
            }
            else{
                // A missing status code also lands here, because equalsIgnoreCase on a literal
                // returns false for null.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-itbjfcl-dc", new Object[0]), instructionStatusCode, instructionStatusDesc);
            }

        }


        // Wraps the very list taken from the request, so callers see every payment, updated or
        // not.
        return new EBBankPayResponse(paymentInfos);
    }


}
