/*
 * Asks the bank for the outcome of one earlier transfer and maps the bank's status onto the
 * payment. pack identifies the original transaction by its submit date, channel serial number and
 * both parties' accounts. parse needs a success header and exactly one matching record, then turns
 * that record's status code into a payment state. The batch size of 1 lets pack read only the
 * first payment and parse apply one result to the whole list.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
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

/**
 * <p>Title: 交易结果查询，</p>
 */

public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // 根据银行报文需要设置请求头
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        //设置连接地址
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    /**
     * 每次查询的支付笔数
     *
     * @return
     */
    @Override
    public int getBatchSize() {
        // Each query carries a single payment, and pack relies on this by reading only element 0.
        return 1;
    }

    @Override
    public String pack(BankPayRequest paymentRequest) {

        PaymentInfo paymentInfo = paymentRequest.getPaymentInfos().get(0);

        Element root = CommonPacker.packHeader(this.getBizCode());//处理报文头信息
        Element body = JDomUtils.addChild(root, "BODY");
        // Page 1 with a size of 50 is always requested, and parse reads no further pages.
        JDomUtils.addChild(body, "DOC_PG_NO", "1");
        JDomUtils.addChild(body, "DOC_PG_SIZE", "50");
        // The submit-success date serves as the original transaction date and as both ends of the
        // search range, so the query covers that single day.
        String dateStr = LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime());
        JDomUtils.addChild(body, "ORGINL_CHNL_DT", dateStr);//原交易日期,提交日期/清算日期
        JDomUtils.addChild(body, "ORGINL_CHNL_SN", paymentInfo.getBankDetailSeqId());//原渠道流水号
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());//付款方账号
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());//付款方户名
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());//收款方账号
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());//收款方户名
        JDomUtils.addChild(body, "BGN_DT", dateStr);//起始日期
        JDomUtils.addChild(body, "END_DT", dateStr);//结束日期
        // The status and amount filters are sent as empty elements.
        JDomUtils.addChild(body, "TX_STUS_CD", "");//交易状态码
        JDomUtils.addChild(body, "START_AMT", "");//起始金额
        JDomUtils.addChild(body, "END_AMT", "");//结束金额

        String encoding = RequestContextUtils.getCharset();
        String s = JDomUtils.root2String(root, encoding);
        return s;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CommonParser.parserHead(root);

        // A failed query header says nothing about the transfer itself, so the payment is set
        // UNKNOWN with the header's code and message.
        if (!"000000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
        } else {
            //查询结果须唯一
            Element body = root.getChild("BODY");
            Element loop = body.getChild("LOOP");
            List list = loop.getChildren("DETAIL");
            // Zero or several DETAIL records cannot be tied to one payment, so the state stays
            // UNKNOWN with a fixed message.
            if (list == null || list.size() != 1) {
                EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), ResManager.loadKDString("交易结果查询返回为空或者不唯一", "QueryPaymentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[0]));
            } else {
                Element record = (Element) list.get(0);
                String stats = record.getChildText("TX_STUS_CD");
                String msg = record.getChildText("FAIL_RSN");
                // S or R means success, P or C means still submitted, F means failure, and any
                // other or missing code means UNKNOWN. In every case the bank's status code and
                // FAIL_RSN are stored with the state.
                if ("S".equals(stats) || "R".equals(stats)) {
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUCCESS, "", stats,
                            msg);
                } else if ("P".equals(stats) || "C".equals(stats)) {
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED, "", stats, msg);
                } else if ("F".equals(stats)) {
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.FAIL, "", stats, msg);
                } else {
                    EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "", stats, msg);
                }
            }

        }

        // The response returns the same payment objects that were updated above.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "TC004";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QueryPaymentImpl_1", "ebg-aqap-banks-scnx-dc", new Object[0]);
    }

}
