// Stand-in for the Cosmic platform's multi-language text value (kd.bos): one text per locale; the current locale is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString {

    private static final String ZH_CN = "zh_CN";

    private final Map<String, String> values = new HashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        values.put(ZH_CN, value);
    }

    /** The text of the current locale, else any text held. */
    public String getLocaleValue() {
        String v = values.get(ZH_CN);
        return v != null || values.isEmpty() ? v : values.values().iterator().next();
    }

    public void setLocaleValue_zh_CN(String value) {
        values.put(ZH_CN, value);
    }

    public void setLocaleValue_en(String value) {
        values.put("en", value);
    }

    /** The text of one locale ("zh_CN", "en_US", ...), or null. */
    public String get(String locale) {
        return values.get(locale);
    }

    public void setItem(String locale, String value) {
        values.put(locale, value);
    }

}
