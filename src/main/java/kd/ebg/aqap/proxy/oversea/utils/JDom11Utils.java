/*
 * Child lookups by name and namespace on JDOM elements, at three levels of strictness: an optional
 * child, a required child, and required non-empty trimmed text. The two strict forms throw a
 * service exception that names the parent and the missing child.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 带命名空间的 XML 子节点读取（境外银行回执为 ISO 20022 报文）
 */
public class JDom11Utils {

    /**
     * Holds only static helpers; the private constructor stops instances from being made.
     */
    private JDom11Utils() {
    }

    /**
     * 子节点，没有时为 null
     */
    public static Element getChildElement(Element parent, String name, Namespace ns) {
        return parent.getChild(name, ns);
    }

    /**
     * 必须有的子节点，没有时报错
     */
    public static Element getUnNullChildElement(Element parent, String name, Namespace ns) {
        Element child = parent.getChild(name, ns);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文节点%1$s缺少子节点%2$s", "JDom11Utils_0", "ebg-aqap-business"),
                    parent.getName(), name));
        }
        return child;
    }

    /**
     * 必须有且不为空的子节点文本，没有或为空时报错
     */
    public static String getUnNuLLChildText(Element parent, String name, Namespace ns) {
        // The text is trimmed first, so a child holding only whitespace counts as empty; for
        // example, <Sts>  </Sts> throws.
        String text = getUnNullChildElement(parent, name, ns).getTextTrim();
        if (StringUtils.isEmpty(text)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文节点%1$s的子节点%2$s为空", "JDom11Utils_1", "ebg-aqap-business"),
                    parent.getName(), name));
        }
        return text;
    }
}
