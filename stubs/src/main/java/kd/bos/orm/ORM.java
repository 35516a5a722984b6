// Stand-in for the Cosmic platform's database behind its ORM (kd.bos): one process-wide, in-memory table of rows per
// entity name, keyed by the "id" primary key. The host fills it with load(...), tests empty it with clear(); the
// service helpers (BusinessDataServiceHelper, QueryServiceHelper, SaveServiceHelper, DeleteServiceHelper) use the rest.
// Rows go in and come out as copies, so a row changes only when it is saved.
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class ORM {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();
    private static long lastId = 100000L;

    private ORM() {
    }

    /** Empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /**
     * Stores JSON-like rows (maps, e.g. a fastjson JSONArray of JSONObjects) as rows of the entity: a nested map becomes
     * a referenced row (its entity named after the property), a list of maps an entry collection, a map of texts by
     * locale ({"zh_CN": ...}) a multi-language text (OrmLocaleValue). Ids are long, as the platform's; rows without one get one.
     */
    @SuppressWarnings("unchecked")
    public static void load(String entity, Collection<?> rows) {
        for (Object row : rows) {
            save(toRow(entity, (Map<String, ?>) row));
        }
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toRow(String entity, Map<String, ?> map) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map && !((Map<?, ?>) v).isEmpty() && ((Map<?, ?>) v).keySet().stream().allMatch(k -> String.valueOf(k).matches("[a-z]{2}_[A-Z]{2}"))) {
                OrmLocaleValue text = new OrmLocaleValue();
                ((Map<String, ?>) v).forEach((locale, t) -> text.setItem(locale, String.valueOf(t)));
                v = text;
            } else if (v instanceof Map) {
                v = toRow(e.getKey(), (Map<String, ?>) v);
            } else if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Map) {
                DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(e.getKey()));
                for (Object m : (List<?>) v) {
                    entries.add(toRow(e.getKey(), (Map<String, ?>) m));
                }
                v = entries;
            } else if (v instanceof Integer && "id".equalsIgnoreCase(e.getKey())) {
                v = ((Integer) v).longValue();
            }
            row.set(e.getKey(), v);
        }
        return row;
    }

    /** Inserts or replaces the row by its id; a row without an id (null, 0 or blank) is given a new long id. */
    public static synchronized DynamicObject save(DynamicObject row) {
        Object pk = row.getPkValue();
        BigDecimal n = toNumber(pk);
        if (pk == null || "".equals(pk.toString().trim()) || n != null && n.signum() == 0) {
            pk = ++lastId;
            row.set("id", pk);
        } else if (n != null && n.compareTo(BigDecimal.valueOf(lastId)) > 0 && n.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0) {
            lastId = n.longValue();
        }
        table(row.getDataEntityType().getName()).put(key(pk), row.copy());
        return row;
    }

    /** Copies of the rows that pass every (non-null) filter, ordered by "field [asc|desc], ...". */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters)) {
                rows.add(row.copy());
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject row = pk == null ? null : table(entity).get(key(pk));
        return row == null ? null : row.copy();
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (Iterator<DynamicObject> it = table(entity).values().iterator(); it.hasNext(); ) {
            if (matches(it.next(), filters)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> compareNullsFirst(a.get(field), b.get(field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            rows.sort(order);
        }
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    private static String key(Object pk) {
        BigDecimal n = toNumber(pk);
        return n != null ? n.stripTrailingZeros().toPlainString() : pk.toString().trim();
    }

    // ---- value semantics shared by DynamicObject, QFilter and the ordering above ----

    private static int compareNullsFirst(Object a, Object b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
    }

    /** Compares two non-null values: dates by time, numbers numerically, everything else as text. */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Date || a instanceof Temporal || b instanceof Date || b instanceof Temporal) {
            Date x = toDate(a);
            Date y = toDate(b);
            if (x != null && y != null) {
                return Long.compare(x.getTime(), y.getTime());
            }
        }
        if (a instanceof Number || a instanceof Boolean || b instanceof Number || b instanceof Boolean) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return String.valueOf(toStr(a)).compareTo(String.valueOf(toStr(b)));
    }

    /** Text of a stored value: a referenced row gives its pk, a date "yyyy-MM-dd HH:mm:ss". */
    public static String toStr(Object v) {
        if (v instanceof DynamicObject) {
            return toStr(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : v.toString();
    }

    /** Number of a stored value, or null when it is not numeric (blank text is null). */
    public static BigDecimal toNumber(Object v) {
        if (v instanceof DynamicObject) {
            return toNumber(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v == null ? "" : v.toString().trim();
        return s.matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?") ? new BigDecimal(s) : null;
    }

    /** Date of a stored value: Date, LocalDate(Time), epoch millis, or text "yyyy-MM-dd[ HH:mm:ss[.S]]" / ISO. */
    public static Date toDate(Object v) {
        if (v instanceof Date || v == null) {
            return (Date) v;
        }
        if (v instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) v);
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        try {
            return s.length() <= 10 ? toDate(LocalDate.parse(s)) : toDate(LocalDateTime.parse(s.replace(' ', 'T')));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
