// Stand-in for the EBG framework's (kd.ebg.egf) XML helpers over jdom2: build elements, read children, write a root
// as text (with the XML declaration of the given charset) and parse text back.
package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element createRoot(String name) {
        return new Element(name);
    }

    /** Adds an empty child and returns it. */
    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /** Adds a child with the text (null as empty) and returns it. */
    public static Element addChild(Element parent, String name, String text) {
        Element child = addChild(parent, name);
        child.setText(text == null ? "" : text);
        return child;
    }

    public static Element addChild(Element parent, String name, String text, Namespace namespace) {
        Element child = addChild(parent, name, text);
        child.setNamespace(namespace);
        return child;
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static Element getChildElement(Element parent, String name) {
        return parent.getChild(name);
    }

    public static Element getChildElementNotNull(Element parent, String name) {
        Element child = parent.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文中缺少节点%1$s（位于%2$s下）",
                    "JDomUtils_0", "ebg-aqap-common"), name, parent.getName()));
        }
        return child;
    }

    public static String getChildText(Element parent, String name) {
        return parent.getChildText(name);
    }

    public static String getChildTextTrim(Element parent, String name) {
        return parent.getChildTextTrim(name);
    }

    public static String getChildTextNullAsBlank(Element parent, String name) {
        String text = parent.getChildText(name);
        return text == null ? "" : text;
    }

    public static String getChildTextNotNull(Element parent, String name) {
        return getChildTextNotNull(parent, name, name);
    }

    /** The child's text; a missing or empty one fails, naming the field by its description. */
    public static String getChildTextNotNull(Element parent, String name, String description) {
        return notEmpty(parent.getChildText(name), name, description);
    }

    public static String getChildTextTrimNotNull(Element parent, String name, String description) {
        return notEmpty(parent.getChildTextTrim(name), name, description);
    }

    private static String notEmpty(String text, String name, String description) {
        if (text == null || text.isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文中%1$s（%2$s）为空",
                    "JDomUtils_1", "ebg-aqap-common"), description, name));
        }
        return text;
    }

    /** Indented XML with the declaration of the charset. */
    public static String root2String(Element root, String charset) {
        Format format = Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        return output(root, format.setEncoding(charset), true);
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        Format format = Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        return output(root, format.setEncoding(charset), false);
    }

    /** XML on one line, with the declaration of the charset. */
    public static String root2StringNoIndentLineNoSeparator(Element root, String charset) {
        return output(root, Format.getRawFormat().setLineSeparator("").setEncoding(charset), true);
    }

    public static String xml2XmlWithOutIndentLineSeparator(String xml, String charset) {
        return root2StringNoIndentLineNoSeparator(string2Root(xml, charset), charset);
    }

    private static String output(Element root, Format format, boolean declaration) {
        XMLOutputter outputter = new XMLOutputter(format);
        return declaration ? outputter.outputString(new Document(root.clone())) : outputter.outputString(root);
    }

    public static Document str2Doc(String xml, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(xml));
        } catch (JDOMException | IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析XML报文出错：%s",
                    "JDomUtils_2", "ebg-aqap-common"), e.getMessage()), e);
        }
    }

    public static Element string2Root(String xml, String charset) {
        return str2Doc(xml, charset).getRootElement();
    }
}
