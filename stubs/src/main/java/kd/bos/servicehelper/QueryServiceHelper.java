// Stand-in for the Cosmic platform's query service (kd.bos), over the in-memory ORM store (kd.bos.orm.ORM).
// A result row is flat, as a query gives it: every stored property with referenced rows reduced to their pk, plus
// each selected column under its name or alias ("bank_login.number", "x as y"); "count(...) as n" gives one row.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Locale;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                                int top) {
        List<DynamicObject> rows = ORM.select(entityName, filters, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entityName));
        String[] columns = selectFields == null ? new String[0] : selectFields.split(",");
        for (String column : columns) {
            if (column.trim().toLowerCase(Locale.ROOT).startsWith("count(")) {
                DynamicObject count = result.addNew();
                for (String c : columns) {
                    count.set(alias(c), (long) rows.size());
                }
                return result;
            }
        }
        for (DynamicObject row : rows) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject flat = result.addNew();
            for (String name : row.propertyNames()) {
                flat.set(name, flatten(row.get(name)));
            }
            for (String column : columns) {
                if (!column.trim().isEmpty()) {
                    flat.set(alias(column), flatten(row.get(column.trim().split("\\s+")[0])));
                }
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !ORM.select(entityName, filters, null).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return new DataSet(query(entityName, selectFields, filters, orderBy, -1));
    }

    private static String alias(String column) {
        String[] words = column.trim().split("\\s+");
        return words.length > 2 && "as".equalsIgnoreCase(words[words.length - 2]) ? words[words.length - 1] : words[0];
    }

    private static Object flatten(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }
}
