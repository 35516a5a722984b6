/*
 * Maps a free-text province or city name to one of a fixed set of codes, whose display names come
 * from the property keys BranchUtil_1 to BranchUtil_9. The static map is filled by the instance
 * initializer, not by a static one. So the static getCode finds nothing until instance() or the
 * constructor has run at least once, and each further construction puts the same entries again.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BranchUtil {
    {
        provinceCodes.put("C1010211000012", PropertiesConstants.getValue("BranchUtil_1"));
        provinceCodes.put("C1010511003703", PropertiesConstants.getValue("BranchUtil_2"));
        provinceCodes.put("C1010311000014", PropertiesConstants.getValue("BranchUtil_3"));
        provinceCodes.put("C1010411000013", PropertiesConstants.getValue("BranchUtil_4"));
        provinceCodes.put("C1040311005293", PropertiesConstants.getValue("BranchUtil_5"));
        provinceCodes.put("C1030131001288", PropertiesConstants.getValue("BranchUtil_6"));
        provinceCodes.put("Z2004944000010", PropertiesConstants.getValue("BranchUtil_7"));
        provinceCodes.put("Z2007933000010", PropertiesConstants.getValue("BranchUtil_8"));
        provinceCodes.put("C1030844001362", PropertiesConstants.getValue("BranchUtil_9"));
    }

    public BranchUtil() {
    }

    private static BranchUtil instance = null;

    public static synchronized BranchUtil instance() {
        if (null == instance) {
            instance = new BranchUtil();
        }
        return instance;
    }

    private static Map<String, String> provinceCodes = new HashMap<>(16);

    /**
     * Returns the key of the first entry whose name occurs anywhere in the input, so a name
     * surrounded by extra text still matches; when several names occur, HashMap iteration order
     * decides which code wins. Null, empty or unmatched input yields an empty string.
     */
    public static String getCode(String provinceOrCity) {
        if (StringUtils.isEmpty(provinceOrCity)) {
            return "";
        }
        Iterator it = provinceCodes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) it.next();
            String pName = entry.getValue();
            String pCode = entry.getKey();
            if (-1 != provinceOrCity.indexOf(pName)) {
                return pCode;
            }
        }
        return "";
    }
}
