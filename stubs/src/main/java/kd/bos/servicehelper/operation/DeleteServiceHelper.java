// Stand-in for the Cosmic platform's delete service (kd.bos): removes the matching rows from the in-memory ORM store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Deletes the rows that pass the filters and returns how many were deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        return ORM.delete(entityName, filters);
    }
}
