/*
 * Parses a b2e0007 payment-status reply and updates the matching payments in place. It first
 * checks the overall reply code, then maps each record's own rspcod to SUCCESS, SUBMITED, UNKNOWN
 * or FAIL. A code that the FailCode list does not know stays UNKNOWN rather than FAIL.
 */
package kd.ebg.aqap.banks.boc.net.service.payment.query.b2e0007;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.kit.FailCode;
import kd.ebg.aqap.banks.boc.net.service.BocNetUtils;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    
    public static void parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) {
        // The array holds the same PaymentInfo references as the list, so state set through the
        // array is visible to the caller's list.
        parseQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]), rspStr);
    }
    public static void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // Bank-level errors are checked by Parser before any element of trans is read.
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0007-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The token check runs on the top-level code before the success test, so it sees failure
        // codes too.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Anything but B001 at the top level throws with code and message joined, and no payment
        // state changes.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("支付结果查询失败：%s", "QueryPayParser_3",
                                                                         "ebg-aqap-banks-boc-net"),
                                                    rspcod + rspmsg));
        }
        List list = trn.getChildren("b2e0007-rs");
        for (int i = 0, size = list.size(); i < size; i++) {
            Element rs = (Element) list.get(i);
            String insid = rs.getChildTextTrim("insid");
            // insid is mapped back to a sequence id and matched in the batch; records with no
            // matching payment are ignored.
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, BocNetUtils.getSeqIdFromInsid(insid));
            if (null != info) {
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // Only B001 in the record's own status means the payment succeeded.
                if ("B001".equalsIgnoreCase(another_rspcod)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                                                     "", another_rspcod, another_rspmsg);
                } else if ("B054".equalsIgnoreCase(another_rspcod) || "B059".equalsIgnoreCase(another_rspcod)
                        || "B002".equalsIgnoreCase(another_rspcod) || "B150".equalsIgnoreCase(another_rspcod)
                        || "B251".equalsIgnoreCase(another_rspcod)) {
                    // These five codes mean the bank is still processing, so the payment stays
                    // SUBMITED for a later query.
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                                                     ResManager.loadKDString("银行处理中请稍后", "QueryPayParser_1", "ebg-aqap-banks-boc-net"),
                                                     another_rspcod, another_rspmsg);
                } else if ("B052".equalsIgnoreCase(another_rspcod) || "B030".equalsIgnoreCase(another_rspcod)) {
                    // B052 and B030 are treated as unconfirmed and need manual confirmation, with
                    // the bank's code and message kept.
                    EBGBusinessUtils
                            .setPaymentState(info, PaymentState.UNKNOWN,
                                             ResManager.loadKDString("交易未确认,请人工咨询银行确认该交易结果.", "QueryPayParser_2",
                                                                     "ebg-aqap-banks-boc-net"),
                                             another_rspcod, another_rspmsg);
                } else {
                    // Remaining codes become FAIL only if FailCode lists them. For example, a code
                    // absent from that list falls to the UNKNOWN branch below rather than being
                    // reported as a failure.
                    if (FailCode.getInstance().isFail(another_rspcod)) {
                        EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                                                         "", another_rspcod, another_rspmsg);
                    } else {
                        EBGBusinessUtils
                                .setPaymentState(info, PaymentState.UNKNOWN,
                                                 ResManager.loadKDString("交易未确认,请人工咨询银行确认该交易结果.", "QueryPayParser_2",
                                                                         "ebg-aqap-banks-boc-net"),
                                                 another_rspcod, another_rspmsg);
                    }
                }

            }
        }
    }
}
