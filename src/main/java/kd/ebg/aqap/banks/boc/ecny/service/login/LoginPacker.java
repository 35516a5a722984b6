/*
 * Builds the b2e0001 sign-in request XML. The header comes from Packer, then
 * trans/trn-b2e0001-rq/b2e0001-rq holds the current date-time as custdt and the oprpwd bank
 * parameter. The result is serialized in the request's charset.
 */
package kd.ebg.aqap.banks.boc.ecny.service.login;

import java.util.Date;

import kd.ebg.aqap.banks.boc.ecny.service.Packer;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 数币组包
 *
 */
public class LoginPacker {
    public String packLogin() throws Exception {

        Element root = Packer.getHeader("9CCTTGGRR1", "b2e0001");

        Element trans = JDomUtils.addChild(root, "trans");
        Element trn = JDomUtils.addChild(trans, "trn-b2e0001-rq");
        Element rq = JDomUtils.addChild(trn, "b2e0001-rq");
        JDomUtils.addChild(rq, "custdt", DateUtil.formatDateTime(new Date()));
        JDomUtils.addChild(rq, "oprpwd", RequestContextUtils.getBankParameterValue("oprpwd"));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
