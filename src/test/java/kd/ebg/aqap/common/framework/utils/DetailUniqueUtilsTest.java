/*
 * Checks two helpers used to build unique keys for bank detail records. One normalises a single
 * key part according to its declared type. The other turns a detail message into a JSON map from
 * field names to values. A structured detail arrives as an XML element whose children are the
 * fields; a non-structured one arrives as a separator-joined line of names with a matching line of
 * values.
 */
package kd.ebg.aqap.common.framework.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.egf.common.utils.JsonUtil;

import org.jdom2.Element;
import org.junit.Test;

public class DetailUniqueUtilsTest {

    @Test
    public void uniqueKeyPartsAreNormalisedByType() {
        // A timestamp part keeps only year through second as digits: the dashes, dots and the
        // fraction .274359 are dropped.
        assertEquals("20220422092255", DetailUniqueUtils.getDataFormat(DetailUniqueTypeEnum.TIMESTAMP.getType(), "2022-04-22-09.22.55.274359"));
        // A decimal part loses its thousands comma and its trailing zero, so 1,200.50 becomes
        // 1200.5.
        assertEquals("1200.5", DetailUniqueUtils.getDataFormat(DetailUniqueTypeEnum.BIGDECIMAL.getType(), "1,200.50"));
        // A string part comes back exactly as given, and an empty one stays empty.
        assertEquals("1,200.50", DetailUniqueUtils.getDataFormat(DetailUniqueTypeEnum.STRING.getType(), "1,200.50"));
        assertEquals("", DetailUniqueUtils.getDataFormat(DetailUniqueTypeEnum.STRING.getType(), ""));
    }

    @Test
    public void detailMessagesBecomeJsonMaps() {
        Element detail = new Element("detail");
        detail.addContent(new Element("TransAmt").setText(" 200 "));
        detail.addContent(new Element("SerialNo").setText("135091"));
        // Each child element becomes a key with its text, trimmed, so " 200 " is read back as
        // "200".
        Map<?, ?> structured = JsonUtil.fromJson(DetailUniqueUtils.getInstance().getDetailJsonWithStructuredData(detail), Map.class);
        assertEquals("200", structured.get("TransAmt"));
        assertEquals("135091", structured.get("SerialNo"));

        // Names and values are split on the same separator and paired by position: TransDt with
        // 20171114, SerialNo with 135091.
        String nonStructured = MatchRule.getInstance().getDetailJsonWithNonStructuredData("TransDt|SerialNo", "20171114|135091", "|");
        Map<?, ?> map = JsonUtil.fromJson(nonStructured, Map.class);
        assertEquals("20171114", map.get("TransDt"));
        assertEquals("135091", map.get("SerialNo"));
    }
}
