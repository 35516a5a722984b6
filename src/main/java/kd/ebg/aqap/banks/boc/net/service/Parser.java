/*
 * Detects a message-level error in a BOC B2E response and either throws or marks every payment
 * failed. Both public methods use getB2eError, which yields null only when trans exists and has no
 * trn-b2eerror-rs child. When trans itself is absent, the list-taking method throws instead of
 * failing the payments.
 */
package kd.ebg.aqap.banks.boc.net.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * 中行 B2E 报文级错误：前置机未受理整份报文时，以 trans/trn-b2eerror-rs/status 应答
 */
public class Parser {

    /** 报文级错误时抛出异常 */
    public static void parserB2eError(Element root) {
        String[] error = getB2eError(root);
        if (error != null) {
            // Code and message are joined with no separator, so code X1 and message M give X1M.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行未受理报文:%s", "Parser_0",
                    "ebg-aqap-banks-boc-net", new Object[0]), error[0] + error[1]));
        }
    }

    /** 报文级错误时付款均置为失败（指令未被受理），返回 true */
    public static boolean parserB2eError(Element root, List<PaymentInfo> paymentInfos) {
        String[] error = getB2eError(root);
        if (error == null) {
            return false;
        }
        // getB2eError never returns null when trans is missing, so the nested call always throws
        // and payments below are failed only when trans is present.
        if (root.getChild("trans") == null) {
            // 缺少trans节点时无法确认银行是否受理，抛出异常而不置为失败
            parserB2eError(root);
        }
        // Every payment in the list is set to FAIL with the bank's code and message.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                ResManager.loadKDString("银行未受理报文", "Parser_1", "ebg-aqap-banks-boc-net", new Object[0]), error[0], error[1]);
        return true;
    }

    /** 报文级错误的应答码和应答信息，没有时为 null */
    private static String[] getB2eError(Element root) {
        Element trans = root.getChild("trans");
        if (trans == null) {
            return new String[] {"", ResManager.loadKDString("响应报文缺少trans节点", "Parser_2", "ebg-aqap-banks-boc-net", new Object[0])};
        }
        Element error = trans.getChild("trn-b2eerror-rs");
        if (error == null) {
            return null;
        }
        Element status = error.getChild("status");
        // An error element without status still counts as an error, with an empty code and
        // message.
        return status == null ? new String[] {"", ""} : new String[] {status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg")};
    }
}
