/*
 * Asks the bank for the result of one earlier transfer and maps the reply onto that payment's
 * state. pack takes the first payment, puts its stored serial number into a YLSH element, wraps it
 * with a fresh sequence, and flattens the XML. It then embeds the result in a business request for
 * QUERY_OP, together with a session from LoginAndOut. parse checks the response code from Parser:
 * any code other than "0" marks the payments UNKNOWN. Otherwise it reads JYZT and JGSM from
 * opRep/opResult and maps them to payment states. configFactory points the connection at the
 * servlet used for these requests.
 */
package kd.ebg.aqap.banks.bosh.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.login.LoginAndOut;
import kd.ebg.aqap.banks.bosh.dc.utils.CommumicationHelper;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 上海银行转账结果查询：按原交易流水号（bosh_serialNo）查交易状态 JYZT（S 成功，F 失败，P 处理中）
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    public static final String QUERY_OP = "queryTransferResult1_1Op";

    @Override
    public int getBatchSize() {
        // pack reads only the first payment, so a batch size of one keeps each query to a single
        // payment.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        Element reqParam = new Element("ReqParam");
        // The bank finds the transfer by the serial number saved on the payment under
        // PaymentImpl.SERIAL_NO.
        JDomUtils.addChild(reqParam, "YLSH", PaymentInfoSysFiled.get(paymentInfo, PaymentImpl.SERIAL_NO));
        String packAll = Packer.packAllInOne(Sequence.genSequence(), reqParam);
        // The inner XML is flattened, without indentation or line separators, in the communication
        // encoding before it is embedded in the outer request.
        packAll = JDomUtils.xml2XmlWithOutIndentLineSeparator(packAll, CommumicationHelper.getEncoding4Comm());
        // A session is obtained from LoginAndOut.login4GetSession() every time pack runs.
        return Packer.getCommonBizReqData(LoginAndOut.login4GetSession(), QUERY_OP, packAll);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        BankResponse rsp = Parser.parseResponse(responseStr);
        // A code other than "0" means the query itself failed, not the transfer, so the payment is
        // set UNKNOWN with the bank's code and message rather than FAIL.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("查询交易结果失败", "QueryPaymentImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // getChild returns null when an element is absent, so this line relies on opRep and
        // opResult being present whenever the code is "0"; the reply is read as GBK.
        Element opResult = JDomUtils.string2Root(responseStr, "GBK").getChild("opRep").getChild("opResult");
        String status = opResult.getChildTextTrim("JYZT");
        String message = opResult.getChildTextTrim("JGSM");
        // JYZT "S" gives SUCCESS, "F" gives FAIL, and "P" gives SUBMITED, which leaves the payment
        // open for another query; any other value, including a missing JYZT, falls to UNKNOWN.
        if ("S".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QueryPaymentImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]), status, message);
        } else if ("F".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QueryPaymentImpl_2", "ebg-aqap-banks-bosh-dc", new Object[0]), status, message);
        } else if ("P".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QueryPaymentImpl_3", "ebg-aqap-banks-bosh-dc", new Object[0]), status, message);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "QueryPaymentImpl_4", "ebg-aqap-banks-bosh-dc", new Object[0]), status, message);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        return QUERY_OP;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QueryPaymentImpl_5", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // On top of the base factory settings, requests go to /CM/APIReqServlet with a User-Agent
        // header of MSIE.
        factory.setUri("/CM/APIReqServlet");
        factory.setHttpHeader("User-Agent", "MSIE");
    }
}
