// Stand-in for the Cosmic platform's ORM row (kd.bos): a property map with case-insensitive names; a dotted name
// ("bank_login.id") reads through the nested row. Values convert as the in-memory store (kd.bos.orm.ORM) compares them.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        String key = name.trim().toLowerCase(Locale.ROOT);
        int dot = key.indexOf('.');
        if (dot < 0 || values.containsKey(key)) {
            return values.get(key);
        }
        Object head = values.get(key.substring(0, dot));
        String rest = name.trim().substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof Map) {
            return ((Map<?, ?>) head).get(rest);
        }
        if (head instanceof LocaleString) {
            return ((LocaleString) head).get(rest);
        }
        // a reference held as its bare pk, or a plain text where a localised one ("name.zh_CN") is read
        return rest.toLowerCase(Locale.ROOT).matches("id|[a-z]{2}_[a-z]{2}") ? head : null;
    }

    public void set(String name, Object value) {
        values.put(name.trim().toLowerCase(Locale.ROOT), value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.trim().toLowerCase(Locale.ROOT));
    }

    /** Names of the properties set on this row (lower case, in the order first set). */
    public Set<String> propertyNames() {
        return values.keySet();
    }

    public String getString(String name) {
        return ORM.toStr(get(name));
    }

    public String getString(int index) {
        return ORM.toStr(new ArrayList<>(values.values()).get(index));
    }

    public int getInt(String name) {
        BigDecimal n = ORM.toNumber(get(name));
        return n == null ? 0 : n.intValue();
    }

    public long getLong(String name) {
        BigDecimal n = ORM.toNumber(get(name));
        return n == null ? 0L : n.longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return ORM.toNumber(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = ORM.toStr(v);
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    public Date getDate(String name) {
        return ORM.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(name));
        set(name, entries);
        return entries;
    }

    /** A copy of this row as the store hands it out: entry collections are copied, referenced rows are shared. */
    public DynamicObject copy() {
        DynamicObject o = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection entries = new DynamicObjectCollection(src.getDynamicObjectType());
                for (DynamicObject d : src) {
                    entries.add(d.copy());
                }
                v = entries;
            }
            o.values.put(e.getKey(), v);
        }
        return o;
    }
}
