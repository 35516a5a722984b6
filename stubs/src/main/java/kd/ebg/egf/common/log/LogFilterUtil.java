// Stand-in for the EBG framework's (kd.ebg.egf) log filter: masks sensitive JSON values / XML element texts before logging.
package kd.ebg.egf.common.log;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFilterUtil {

    private static final String MASK = "******";
    private static final List<String> SENSITIVE = Arrays.asList("password", "pwd", "passwd", "secret", "privateKey", "private_key");

    /** The message as it may be logged: masked by its own format (XML or JSON), otherwise unchanged. */
    public static String getSendResult(String message) {
        if (message == null) {
            return "";
        }
        String trimmed = message.trim();
        if (trimmed.startsWith("<")) {
            return getXmlLog(trimmed, SENSITIVE);
        }
        return trimmed.startsWith("{") ? getJsonLog(trimmed, SENSITIVE) : trimmed;
    }

    public static String getJsonLog(String json, Collection<String> keys) {
        String result = json;
        for (String key : keys) {
            Pattern p = Pattern.compile("(\"" + Pattern.quote(key) + "\"\\s*:\\s*)(\"[^\"]*\"|[^,}\\]\\s]+)");
            result = p.matcher(result).replaceAll("$1\"" + MASK + "\"");
        }
        return result;
    }

    public static String getXmlLog(String xml, Collection<String> tags) {
        String result = xml;
        for (String tag : tags) {
            Pattern p = Pattern.compile("(<" + Pattern.quote(tag) + "(\\s[^>]*)?>)[^<]*(</" + Pattern.quote(tag) + ">)");
            result = p.matcher(result).replaceAll("$1" + Matcher.quoteReplacement(MASK) + "$3");
        }
        return result;
    }
}
