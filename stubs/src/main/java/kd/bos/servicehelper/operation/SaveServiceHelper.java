// Stand-in for the Cosmic platform's save service (kd.bos): saves rows into the in-memory ORM store (kd.bos.orm.ORM),
// inserting or replacing by id and giving a new long id to rows that have none.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    /** Saves the rows and returns them (now with their ids). */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row != null) {
                ORM.save(row);
            }
        }
        return dataEntities;
    }

    public static Object[] save(DynamicObjectType type, DynamicObject[] dataEntities) {
        return save(dataEntities);
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        ORM.save(dataEntity);
    }

    public static OperationResult saveOperate(String entityName, DynamicObject[] dataEntities, OperateOption option) {
        save(dataEntities);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }
}
