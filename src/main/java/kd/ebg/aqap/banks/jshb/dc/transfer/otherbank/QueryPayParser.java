/*
 * Reads the bank's answer to a transfer status query and sets the state of every payment in the
 * array. TCommon.parseRecvMsg unwraps the message, which is parsed in the request charset. A
 * header code other than 0_0000 leaves the payments UNKNOWN. Only a successful header lets the
 * body's stat value choose SUCCESS, FAIL, SUBMITED or UNKNOWN.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.otherbank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.utils.ParserUtil;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {

    /**
     * Logs each stat value read from a successful reply.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(TCommon.parseRecvMsg(rspStr), encoding);
        Element body = bank_root.getChild("body");
        BankResponse headRsp = ParserUtil.parseResponeCode(bank_root);
        // A failed query says nothing about the transfer itself. Payments therefore become UNKNOWN
        // rather than FAIL, carrying the bank's own code and message.
        if (!"0_0000".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                ResManager.loadKDString("交易未确认", "QueryPayParser_0", "ebg-aqap-banks-jshb-dc",
                        new Object[0]),
                headRsp.getResponseCode(), headRsp.getResponseMessage());
        } else {
            // This is the trimmed text of stat, and it is null when the element is absent, which
            // falls through to the final else branch. From here on, the stored bank status is this
            // stat value, not the header code.
            String transStatus = body.getChildTextTrim("stat");
            logger.info("TransStatus--------------" + transStatus);
            // The mapping is 9 to SUCCESS, 6 to FAIL, 8 to UNKNOWN and 3 to SUBMITED. For example,
            // stat 6 marks every payment in the array FAIL.
            if ("9".equals(transStatus)) {

                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QueryPayParser_1", "ebg-aqap-banks-jshb-dc",
                            new Object[0]),
                    transStatus, ResManager.loadKDString("交易成功", "QueryPayParser_1", "ebg-aqap-banks-jshb-dc",
                            new Object[0]));

            } else if ("6".equals(transStatus)) {

                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QueryPayParser_2", "ebg-aqap-banks-jshb-dc",
                            new Object[0]),
                    transStatus,ResManager.loadKDString("交易失败", "QueryPayParser_2", "ebg-aqap-banks-jshb-dc",
                            new Object[0]));

            } else if ("8".equals(transStatus)) {

                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QueryPayParser_3", "ebg-aqap-banks-jshb-dc",
                            new Object[0]),
                    transStatus,ResManager.loadKDString("交易结果未知", "QueryPayParser_3", "ebg-aqap-banks-jshb-dc",
                            new Object[0]));

            } else if ("3".equals(transStatus)) {
                // SUBMITED keeps the payment pending, and its detail message differs from its
                // summary message.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QueryPayParser_4", "ebg-aqap-banks-jshb-dc",
                            new Object[0]),
                    transStatus, ResManager.loadKDString("银行落地处理中", "QueryPayParser_5", "ebg-aqap-banks-jshb-dc",
                            new Object[0]));

            } else {
                // Any other stat, including a missing one, gives UNKNOWN with an empty bank
                // message. An unlisted code therefore never ends a payment as success or failure.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QueryPayParser_3", "ebg-aqap-banks-jshb-dc",
                            new Object[0]),
                    transStatus, "");
            }
        }
    }

}
