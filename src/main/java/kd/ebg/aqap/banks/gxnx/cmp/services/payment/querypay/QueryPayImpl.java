/*
 * Asks the bank for the result of a single earlier payment and turns the bank's order state into
 * that payment's state. The framework sends the string built by pack to the URI set in
 * configFactory. parse then splits the reply at the first "#" and throws a service exception
 * unless the header code is "0000". It decodes the XML body and looks through the list rows for
 * the one whose orderFlowNo equals the payment's bank detail sequence ID. The batch size of 1
 * matches parse, which reads only the first payment info.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The URI and content type set here are the same in the salary pay and salary query
        // classes.
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // parse reads only getPaymentInfos().get(0), so with a larger batch every payment after
        // the first would come back with its state unchanged.
        return 1; // 每批报文一笔
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String packQueryPay = Packer.packQueryPay(bankPayRequest);
        // The prefix is the code also returned by getBizCode, followed by "|#" and then the packed
        // body.
        return "CBE005|#" + packQueryPay;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0); // 此处不需要循环
        // 应答报文包含应答头，分隔符“#”和应答体
        // 其中应答头包括“应答码|应答信息”
        int index = rspStr.indexOf("#"); // 分离应答头和应答体
        // For a reply "0000|OK#<xml>" the header "0000|OK" splits into ["0000", "OK"]. A reply
        // with no "#" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String[] split = rspStr.substring(0, index).split("\\|"); //获得应答头中应答码和应答信息
        String responseCode = split[0]; // 应答码
        if (!"0000".equalsIgnoreCase(responseCode)) { // 0000表示成功，其余为异常
            // A header with no message, such as "E001" or "E001|", splits into one element because
            // split drops trailing empty strings, so this index throws
            // ArrayIndexOutOfBoundsException.
            String responseMsg = split[1]; // 应答信息
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询付款异常，银行返回错误码:%1$s 错误信息:%2$s", "QueryPayImpl_0", "ebg-aqap-banks-gxnx-cmp", new Object[0]), responseCode, responseMsg));
        }
        String body = rspStr.substring(index + 1);  // 解析应答体
        body = Packer.decodeResponse(body);  // 解码应答体
        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());  // 将字符串生成root标签下元素
        // JDOM getChild returns null when the tag is absent, so a body without opRep or opResult
        // fails with NullPointerException on the next call.
        Element opRep = root.getChild("opRep"); //获取opRep标签下元素
        Element opResult = opRep.getChild("opResult"); //获取opResult标签下元素
        Element list = JDomUtils.getChildElementNotNull(opResult, "list"); //获取list标签下元素
        List<Element> row = list.getChildren(); //获得list所有子标签
        for (int i = 0; i < row.size(); i++) {
            Element element = row.get(i);
            String orderFlowNo = JDomUtils.getChildText(element, "orderFlowNo");
            // The match ignores case. If no row matches, the payment keeps its earlier state and
            // is still returned. If several rows match, the last one decides.
            if (paymentInfo.getBankDetailSeqID().equalsIgnoreCase(orderFlowNo)) {
                String orderState = JDomUtils.getChildText(element, "orderState"); // 获取订单状态
                // Any state outside the listed codes, including an empty one, falls to the final
                // UNKNOWN branch. The raw orderState is stored as the bank's code in every branch.
                if ("10".equalsIgnoreCase(orderState) || "11".equalsIgnoreCase(orderState) || "50".equalsIgnoreCase(orderState) ||
                        "51".equalsIgnoreCase(orderState) || "99".equalsIgnoreCase(orderState)) { // 银行处理中
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]),
                                                     orderState, ResManager.loadKDString("银行处理中", "QueryPayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
                }
                else if ("90".equalsIgnoreCase(orderState)) { // 支付成功
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]),
                                                     orderState, ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
                }
                else if ("91".equalsIgnoreCase(orderState)) { // 支付失败
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-gxnx-cmp", new Object[0]),
                                                     orderState, ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
                }
                else { // 其他状态未知
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-gxnx-cmp", new Object[0]),
                                                     orderState, ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
                }

            }
        }

        // Returns the request's own list, so the state set on paymentInfo above is what the caller
        // receives.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Must match the prefix written in pack.
        return "CBE005";
    }

    @Override
    public String getBizDesc() {
        // Returns a localized description, unlike the two salary classes, which return null.
        return ResManager.loadKDString("转账结果查询", "QueryPayImpl_6", "ebg-aqap-banks-gxnx-cmp", new Object[0]);
    }
}
