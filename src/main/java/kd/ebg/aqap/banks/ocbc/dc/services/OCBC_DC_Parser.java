/*
 * Helpers for reading this bank's replies: parseHeader copies retCode and errMsg from an opRep
 * element into a BankResponse without judging them, and parseStr logs the raw reply, takes the
 * rsMsgContext text under its root and returns it Base64-decoded.
 */
package kd.ebg.aqap.banks.ocbc.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class OCBC_DC_Parser {

    /**
     * Does not check the code itself; callers such as TodayBalanceParser compare it with the
     * success code. A missing child yields a null field.
     */
    public static BankResponse parseHeader(Element opRep)throws EBServiceException {
        BankResponse rsp = new BankResponse();
        String retCode = opRep.getChildTextTrim("retCode");
        String errMsg = opRep.getChildTextTrim("errMsg");
        rsp.setResponseCode(retCode);
        rsp.setResponseMessage(errMsg);
        return rsp;
    }

    public static String parseStr(String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        org.jdom2.Element root = JDomUtils.string2Root(rspStr, encoding);

        EBGLogger logger = EBGLogger.getInstance().getLogger(OCBC_DC_Parser.class);
        logger.info("银行返回的原报文：" + rspStr);

        String msg = root.getChildText("rsMsgContext");
        // An absent or empty rsMsgContext fails here instead of being decoded into an empty reply.
        if(StringUtils.isEmpty(msg)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回的rsMsgContext内容为空！","OCBC_DC_Parser_0","ebg-aqap-banks-ocbc-dc",new Object[0]));
        }
        String rspStrDecoded = Base64.decodeToString(msg);
        return rspStrDecoded;
    }

}
