// Stand-in for the EBG framework's (kd.ebg.egf) @Value resolver: "${key}" or "${key:default}" read from System properties.
package kd.ebg.egf.common.utils.file;

public class PropertiesUtils {

    /** Returns the resolved value converted to type, or null when the key is unset and has no default. */
    public static Object getValue(String expr, Class<?> type) {
        String text = expr;
        if (expr != null && expr.startsWith("${") && expr.endsWith("}")) {
            String body = expr.substring(2, expr.length() - 1);
            int colon = body.indexOf(':');
            String key = colon < 0 ? body : body.substring(0, colon);
            text = System.getProperty(key, colon < 0 ? null : body.substring(colon + 1));
        }
        if (text == null || type == String.class || type == Object.class) {
            return text;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text.trim());
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text.trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text.trim());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text.trim());
        }
        throw new IllegalArgumentException("Unsupported property type " + type.getName() + " for " + expr);
    }
}
