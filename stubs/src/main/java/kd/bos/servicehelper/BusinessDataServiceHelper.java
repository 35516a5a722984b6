// Stand-in for the Cosmic platform's business-data loader (kd.bos), over the in-memory ORM store (kd.bos.orm.ORM).
// Loaded rows are whole rows (the select list is not needed to read them) and are copies: changes need a save.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Every loader here reads through ORM.select or ORM.find, so neither the select list nor any cache
 * plays a part: the cache-named methods read the store directly and give fresh copies on each
 * call. loadSingle with filters gives the first matching row in store order, or null.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return ORM.select(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** One page of rows; pageIndex counts from 0. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        List<DynamicObject> rows = ORM.select(entityName, filters, orderBy);
        int from = Math.min(rows.size(), pageIndex * pageSize);
        return rows.subList(from, Math.min(rows.size(), from + pageSize)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = ORM.select(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ORM.find(entityName, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, selectProperties, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters,
                                                           String orderBy) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : ORM.select(entityName, filters, orderBy)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }
}
