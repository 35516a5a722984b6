/*
 * Signs in to the Bank of Shanghai. pack builds a ReqParam with the user id and a SHA-256 digest
 * of the password, then wraps it with a generated sequence, signs it and URL-encodes it into a
 * login1_1Op request without a session. parse returns the dse_sessionId from the reply. Other
 * services such as PaymentImpl call login4GetSession, which runs doBiz from AbstractLoginImpl.
 */
package kd.ebg.aqap.banks.bosh.dc.service.login;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.BoshMetaDataImpl;
import kd.ebg.aqap.banks.bosh.dc.service.sign.SignHelper;
import kd.ebg.aqap.banks.bosh.dc.utils.BOSH_URLEncode;
import kd.ebg.aqap.banks.bosh.dc.utils.CommumicationHelper;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.banks.bosh.dc.utils.SHA256;
import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 上海银行登录：用户代码和密码摘要经签名服务签名后登录，取得会话号 dse_sessionId，按前置机缓存
 */
public class LoginAndOut extends AbstractLoginImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAndOut.class);

    public static final String LOGIN_OP = "login1_1Op";

    /**
     * 取得会话号，没有缓存时登录
     */
    public static String login4GetSession() {
        // A new instance per call, so this object keeps no state between logins.
        return new LoginAndOut().doBiz();
    }

    @Override
    public String pack() {
        Element reqParam = new Element("ReqParam");
        JDomUtils.addChild(reqParam, "USID", RequestContextUtils.getBankParameterValue(BoshMetaDataImpl.USER_ID));
        String password = RequestContextUtils.getBankParameterValue(BoshMetaDataImpl.USER_PD);
        // A null or empty password is hashed as the empty string instead of failing; the bytes use
        // the communication encoding.
        JDomUtils.addChild(reqParam, "PSWD", SHA256.signSHA256(CommumicationHelper.getByte(StringUtils.isEmpty(password) ? "" : password,
                CommumicationHelper.getEncoding4Comm())));
        String packAll = Packer.packAllInOne(Sequence.genSequence(), reqParam);
        // The session is empty because this is the request that creates one.
        return Packer.getCommonBizReqData("", LOGIN_OP, BOSH_URLEncode.encode(SignHelper.sign(packAll)));
    }

    @Override
    public String parse(String responseStr) {
        BankResponse rsp = Parser.parseResponse(responseStr);
        // Any response code other than 0 ends the login with a service exception carrying the
        // bank's code and message.
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("上海银行登录失败：%1$s %2$s", "LoginAndOut_0", "ebg-aqap-banks-bosh-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // The reply is parsed again as GBK to reach opRep/opResult; a missing opRep throws here,
        // and a missing opResult is handled on the next line.
        Element opResult = JDomUtils.string2Root(responseStr, "GBK").getChild("opRep").getChild("opResult");
        String session = opResult == null ? null : opResult.getChildTextTrim("dse_sessionId");
        // A missing session id is treated as a failed login rather than being returned empty.
        if (StringUtils.isEmpty(session)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上海银行登录未返回会话号", "LoginAndOut_1", "ebg-aqap-banks-bosh-dc", new Object[0]));
        }
        logger.info("上海银行登录成功");
        return session;
    }

    @Override
    public String getConnectionURI() {
        return "/CM/APIReqServlet";
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = super.getConnectionFactory();
        // Same User-Agent header that PaymentImpl sets on its own factory.
        factory.setHttpHeader("User-Agent", "MSIE");
        return factory;
    }

    /** 会话缓存时间（秒） */
    @Override
    public int getTimeout() {
        return 600;
    }
}
