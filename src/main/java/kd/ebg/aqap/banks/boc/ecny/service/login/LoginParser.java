/*
 * Reads the b2e0001 sign-in reply and returns the session token, failing when the bank reports
 * anything other than success.
 */
package kd.ebg.aqap.banks.boc.ecny.service.login;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 数币登录解析
 *
 */
public class LoginParser {
    public String parseLogin(String rspStr) throws Exception {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // The shared error check runs on the whole document before the status path is read.
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0001-rs");
        Element status = trn.getChild("status");
        Element rspcod = status.getChild("rspcod");
        Element rspmsg = status.getChild("rspmsg");
        // Only rspcod B001, compared case-insensitively, counts as success; any other code throws
        // with the code and message text.
        if (!"B001".equalsIgnoreCase(rspcod.getTextTrim())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签到（登录）失败:[rspcod: %1$s, rspmsg%2$s]", "LoginParser_0", "ebg-aqap-banks-boc-ecny", new Object[0]), rspcod.getText(), rspmsg.getText()));
        }
        // The token sits in the reply header, not under trans; if head has no token child, null is
        // returned.
        Element head = root.getChild("head");
        return head.getChildTextTrim("token");
    }
}
