// Stand-in for the EBG framework's (kd.ebg.egf) cached ORM queries; here each call reads the ORM directly.
package kd.ebg.egf.common.utils.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QueryCacheUtil {

    public static DynamicObject getSingleDynamicObject(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, fields, filters);
    }

    public static List<DynamicObject> getDynamicObjectList(String entity, String fields, QFilter[] filters) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, fields, filters);
        return rows == null ? new ArrayList<DynamicObject>() : new ArrayList<>(Arrays.asList(rows));
    }
}
