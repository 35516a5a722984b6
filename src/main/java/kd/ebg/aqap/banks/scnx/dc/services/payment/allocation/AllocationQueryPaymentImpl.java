/*
 * Asks the bank for the result of one fund-allocation payment and records that result on the
 * payment. pack sends business code TC012 with a filter for the first page of up to 50 rows. The
 * filter names the same payer and payee, a one-day date window, the purpose code and the internal
 * serial. parse checks the reply header, requires exactly one DETAIL row, and maps its TXSTUSCD
 * status onto the payment state. Every outcome is written through EBGBusinessUtils.setPaymentState
 * onto the request's payments, and those same payments are returned.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.allocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AllocationQueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // pack and parse each handle only the first payment, so each query covers one payment.
        return 1;
    }


    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfoList.get(0);

        Element root = CommonPacker.packHeader(this.getBizCode());

        // The paging is fixed at page 1 with 50 rows, and the amount range is left empty. The
        // match is narrowed by the accounts, the date, the purpose code and BIZFLOW, which carries
        // the same bank detail serial id that AllocationPaymentImpl sent.
        Element body = JDomUtils.addChild(root, "BODY");

        // 页码
        JDomUtils.addChild(body, "PG_NO", "1");
        // 每页笔数
        JDomUtils.addChild(body, "PG_SIZE", "50");
        // 集团母公司客户号
        JDomUtils.addChild(body, "GRPPRNTCORPCUSTNO",
                RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));
        // 付款企业账户账号
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        // 付款企业账户户名
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        // 收款账号
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
        // 收款户名
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
        // 交易金额起
        JDomUtils.addChild(body, "APRPTAMTBGN", "");
        // 交易金额止
        JDomUtils.addChild(body, "APRPTAMTEND", "");
        // The start and end dates are the same formatted submit-success day, so the search covers
        // only the day the payment was submitted.
        String dateStr = LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime());
        // 交易日期起
        JDomUtils.addChild(body, "TXTMBGN", dateStr);
        // 交易日期止
        JDomUtils.addChild(body, "TXTMEND", dateStr);
        // 交易状态
        JDomUtils.addChild(body, "TXSTUSCD", "A");
        // 用途编码
        JDomUtils.addChild(body, "APRPTTYPCD", ScnxConstants.ALLOCATION_CODE_MAP.get(paymentInfo.getUseCn()));
        // 内部流水
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqId());

        String encoding = RequestContextUtils.getCharset();
        // The query is serialized in the same context charset that configFactory declares in the
        // Content-Type header.
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CommonParser.parserHead(root);
        // Any header code other than 000000 sets the state to UNKNOWN and never to FAIL, passing
        // along the bank's code and message. A failed query does not show that the payment itself
        // failed.
        if (!"000000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "",
                    response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }
        Element body = root.getChild("BODY");

        Element loop = body.getChild("LOOP");

        List<Element> detailList = loop.getChildren("DETAIL");
        // Both zero rows and several rows lead to UNKNOWN with a localized message. For example,
        // two DETAIL rows for the same filter cannot be matched to the payment, so neither row's
        // status is applied.
        if (detailList == null || detailList.size() != 1) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "",
                    response.getResponseCode(), ResManager.loadKDString("交易结果查询返回为空或者不唯一", "AllocationQueryPaymentImpl_0",
                            "ebg-aqap-banks-scnx-dc", new Object[0]));
            return new EBBankPayResponse(request.getPaymentInfos());
        }
        Element detailElement = detailList.get(0);
        // 交易状态

        // 支付成功S、支付执行中P、支付失败F、未知状态U
        String stats = detailElement.getChildText("TXSTUSCD");
        // 响应信息描述
        String msg = detailElement.getChildText("MSG");
        // S becomes SUCCESS, P becomes SUBMITED and F becomes FAIL. Anything else, including U or
        // a missing TXSTUSCD element, becomes UNKNOWN. The raw status and the MSG text are stored
        // as the bank code and message in every branch.
        if ("S".equals(stats)) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUCCESS, "",
                    stats, msg);
        } else if ("P".equals(stats)) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED, "",
                    stats, msg);
        } else if ("F".equals(stats)) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.FAIL, "",
                    stats, msg);
        } else {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "",
                    stats, msg);
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // This differs from the TC011 used by the payment request it checks.
        return "TC012";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询划拨结果", "AllocationQueryPaymentImpl_1",
                "ebg-aqap-banks-scnx-dc", new Object[0]);
    }
}
