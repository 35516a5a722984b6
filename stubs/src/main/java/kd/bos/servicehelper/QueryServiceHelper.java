// Stand-in for the Cosmic platform's query service (kd.bos), over the in-memory ORM store (kd.bos.orm.ORM).
// A result row is flat, as a query gives it: every stored property with referenced rows reduced to their pk, plus
// each selected column under its name or alias ("bank_login.number", "x as y"); aggregates ("count(...) as n",
// "sum(f)", "sum(case when <condition> then f else 0 end) as s") give one row.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Selects the matching rows from ORM once per query. When any column starts with count( or sum(,
 * it folds every column into one aggregate row and ignores top. Otherwise it copies each row, up
 * to top when top is not negative, into a flat row. queryOne, queryDataSet and exists rest on the
 * same selection.
 */
public class QueryServiceHelper {

    private static final Pattern CASE_WHEN = Pattern.compile("(?is)case\\s+when\\s+(.+)\\s+then\\s+([\\w.]+)\\s+else\\s+0\\s+end");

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
            String c = column.trim().toLowerCase(Locale.ROOT);
            if (c.startsWith("count(") || c.startsWith("sum(")) {
                DynamicObject aggregate = result.addNew();
                for (String a : columns) {
                    aggregate.set(alias(a), aggregate(a.trim(), rows));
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

    /** count(...): the rows; sum(field) or sum(case when condition then field else 0 end): the total over the rows. */
    private static Object aggregate(String column, List<DynamicObject> rows) {
        if (column.toLowerCase(Locale.ROOT).startsWith("count(")) {
            return (long) rows.size();
        }
        String expression = column.substring(column.indexOf('(') + 1, column.lastIndexOf(')')).trim();
        Matcher when = CASE_WHEN.matcher(expression);
        QFilter condition = when.matches() ? QFilter.of(when.group(1)) : null;
        String field = when.matches() ? when.group(2) : expression;
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            BigDecimal value = ORM.toNumber(row.get(field));
            if (value != null && (condition == null || condition.test(row))) {
                total = total.add(value);
            }
        }
        return total;
    }

    private static String alias(String column) {
        String[] words = column.trim().split("\\s+");
        return words.length > 2 && "as".equalsIgnoreCase(words[words.length - 2]) ? words[words.length - 1] : words[0];
    }

    private static Object flatten(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }
}
