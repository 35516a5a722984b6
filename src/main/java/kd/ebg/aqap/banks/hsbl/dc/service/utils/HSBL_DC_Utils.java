/*
 * Small text and XML helpers: one normalises punctuation in free text, and the others look up a
 * child element or its text under an optional namespace.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class HSBL_DC_Utils {

    /**
     * 字符处理方法
     *
     * @param oriStr
     * @return
     */
    public static String replaceInvalidChar(String oriStr) {
        if (oriStr != null) {
            // Full-width punctuation and dashes are mapped to ASCII, ASCII commas become
            // full-width, and backslash and percent become slashes; e.g. （1） becomes (1) before
            // the pattern runs.
            oriStr = oriStr.replaceAll("。", ".").replaceAll(",", "，").replaceAll("－", "-").replaceAll("—", "-").replaceAll("（", "(").replaceAll("）", ")").replaceAll("\\\\", "/").replaceAll("？", "?").replaceAll("！", "!").replaceAll("《", "<").replaceAll("》", ">").replaceAll("；", ";").replaceAll("%", "/");
            String regEx = "[`~#$^|{}:\\\\[\\\\]~！《》#￥……（）——|{}【】‘；：”“’。,、？']";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(oriStr);
            // Characters still matching the class become spaces, then outer spaces are trimmed.
            // Null input is returned as null.
            oriStr = m.replaceAll(" ").trim();
        }
        return oriStr;
    }

    /**
     * A null namespace looks the child up without one. A missing child throws a service exception
     * naming the tag.
     */
    public static Element getElementNotNull(Element parent, String child, Namespace ns) {
        Element retC;
        if (ns == null) {
            retC = parent.getChild(child);
        } else {
            retC = parent.getChild(child, ns);
        }

        if (retC == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("标签【%s】不存在", "HSBL_DC_Utils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), child));
        }
        return retC;
    }

    public static Element getElement(Element parent, String child, Namespace ns) {
        Element retC = parent.getChild(child, ns);
        return retC;
    }

    public static String getChildText(Element element, String childName, Namespace ns) {
        return element.getChildText(childName, ns);
    }
}
