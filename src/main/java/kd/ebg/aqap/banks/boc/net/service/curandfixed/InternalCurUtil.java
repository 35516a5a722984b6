/*
 * Shared helpers for the deposit transfer messages: a code mapping for the rollover flag, the
 * common XML header, and optional date overrides read from bank parameters.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed;

import kd.ebg.aqap.banks.boc.net.service.BocNetUtils;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class InternalCurUtil {

    /**
     * Maps "1" to "3" and "2" to "1"; every other input, including null or empty, becomes "2".
     */
    public static String convertBankDepositTerm(String term) {
        if ("1".equalsIgnoreCase(term)) {
            return "3";
        } else if ("2".equalsIgnoreCase(term)) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Builds a fresh root whose head carries terminal, customer and operator values from the
     * current bank parameters, a new transaction id from Packer on each call, and the given code
     * and token; callers append their trans body to the returned root.
     */
    public static Element getHeader(String token, String transCode) {
        Element root = BocNetUtils.createRoot();
        Element head = JDomUtils.addChild(root, "head");//header报文头
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        JDomUtils.addChild(head, "trnid", Packer.getTrnid());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("grpidt"));//客户号
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));//交易操作员
        JDomUtils.addChild(head, "trncod", transCode);//交易码
        JDomUtils.addChild(head, "token", token);//令牌
        return root;
    }

    /**
     * Type 1 prefers the testServerDate parameter and type 2 prefers testQryServerDate; an empty
     * parameter or any other type yields def, so testDate(3, x) returns x.
     */
    public static String testDate(int type, String def) {
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        String testQryServerDate = RequestContextUtils.getBankParameterValue("testQryServerDate");
        switch (type) {
            case 1:
                if (StringUtils.isEmpty(testServerDate)) return def;
                else return testServerDate;
            case 2:
                if (StringUtils.isEmpty(testQryServerDate)) return def;
                else return testQryServerDate;
        }
        return def;
    }
}
