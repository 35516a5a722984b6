/*
 * Turns a raw response string into its XML root and throws a service exception unless the sign-on
 * status code is "0". A caller that gets a root back can therefore go straight on to read the
 * transaction part.
 */
package kd.ebg.aqap.banks.cib.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 兴业银行应答报文：解析为根节点，签到失败(SONRS/STATUS/CODE非0)时抛出银行的提示
 */
public class CIB_DC_Parser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CIB_DC_Parser.class);

    public static Element parseString2Root(String rspStr) {
        // The raw response is logged before parsing, so even a reply that cannot be parsed shows
        // up in the log.
        logger.info("银行返回的原报文：" + rspStr);
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element sonrs = JDomUtils.getChildElementNotNull(JDomUtils.getChildElementNotNull(root, "SIGNONMSGSRSV1"), "SONRS");
        Element status = JDomUtils.getChildElementNotNull(sonrs, "STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        // A missing CODE also fails this check, because "0".equals(null) is false. The exception
        // text carries both the code and the status MESSAGE.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行签到失败：%1$s %2$s",
                    "CIB_DC_Parser_0", "ebg-aqap-banks-cib-dc"), code, JDomUtils.getChildText(status, "MESSAGE")));
        }
        return root;
    }
}
