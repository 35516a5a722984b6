// Stand-in for the EBG framework's (kd.ebg.egf) bean copy: copies the non-null fields of one object (its class and
// superclasses) into the fields of another of the same name in any case (bankVersionId -> bankVersionID), converting
// between String and numbers, dates and booleans (dates as yyyyMMdd, date-times as yyyyMMddHHmmss).
package kd.ebg.egf.common.utils.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.ebg.egf.common.utils.LocalDateUtil;

public class FieldUtils {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static void fieldsCopy(Object source, Object target) {
        copyFields(source, target, null);
    }

    /** As fieldsCopy, leaving out the named fields (none when excludes is null). */
    public static void copyFields(Object source, Object target, Collection<String> excludes) {
        Map<String, Field> sourceFields = fields(source.getClass());
        for (Field field : fields(target.getClass()).values()) {
            Field from = sourceFields.get(field.getName().toLowerCase(Locale.ROOT));
            if (from == null || (excludes != null && excludes.contains(field.getName()))) {
                continue;
            }
            try {
                Object value = convert(from.get(source), field.getType());
                if (value != null) {
                    field.set(target, value);
                }
            } catch (IllegalAccessException | RuntimeException e) {
                // a value that does not convert to the target's type is not copied
            }
        }
    }

    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> result = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !result.containsKey(f.getName().toLowerCase(Locale.ROOT))) {
                    f.setAccessible(true);
                    result.put(f.getName().toLowerCase(Locale.ROOT), f);
                }
            }
        }
        return result;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value) || (type.isPrimitive() && !(value instanceof String))) {
            return value;
        }
        if (type == String.class) {
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            if (value instanceof LocalDate) {
                return ((LocalDate) value).format(DATE);
            }
            if (value instanceof LocalDateTime) {
                return ((LocalDateTime) value).format(DATE_TIME);
            }
            return String.valueOf(value);
        }
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            return null;
        }
        String s = ((String) value).trim();
        if (type == BigDecimal.class) {
            return new BigDecimal(s);
        }
        if (type == LocalDate.class) {
            return LocalDateUtil.parserDate(s);
        }
        if (type == LocalDateTime.class) {
            return LocalDateUtil.parseDateTime(s);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(s);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(s);
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(s);
        }
        return null;
    }
}
