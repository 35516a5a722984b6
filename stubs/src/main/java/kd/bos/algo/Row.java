// Stand-in for the Cosmic platform's algo data-set row (kd.bos); only the members AQAP calls.
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class Row {

    private final DynamicObject data;

    public Row(DynamicObject data) {
        this.data = data;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public Integer getInteger(String field) {
        BigDecimal n = ORM.toNumber(get(field));
        return n == null ? null : n.intValue();
    }

    public Long getLong(String field) {
        BigDecimal n = ORM.toNumber(get(field));
        return n == null ? null : n.longValue();
    }
}
