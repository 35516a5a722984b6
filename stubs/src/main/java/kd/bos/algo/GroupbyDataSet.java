// Stand-in for the Cosmic platform's grouped algo data set (kd.bos): groupBy(fields).count(alias).finish().
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class GroupbyDataSet {

    private final List<DynamicObject> rows;
    private final String[] fields;
    private final List<String> counts = new ArrayList<>();

    GroupbyDataSet(List<DynamicObject> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
    }

    public GroupbyDataSet count(String alias) {
        counts.add(alias);
        return this;
    }

    /** One row per group: the group fields and each count alias with the group's row count. */
    public DataSet finish() {
        Map<List<String>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<String> key = new ArrayList<>();
            for (String f : fields) {
                key.add(ORM.toStr(row.get(f)));
            }
            DynamicObject group = groups.get(key);
            if (group == null) {
                group = new DynamicObject(new DynamicObjectType("groupby"));
                for (String f : fields) {
                    group.set(f, row.get(f));
                }
                groups.put(key, group);
            }
            for (String alias : counts) {
                group.set(alias, group.getLong(alias) + 1);
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
