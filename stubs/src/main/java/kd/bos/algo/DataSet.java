// Stand-in for the Cosmic platform's algo data set (kd.bos): rows held in memory; only the members AQAP calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row> {

    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    /** Number of rows whose field is not null (of distinct values when distinct). */
    public long count(String field, boolean distinct) {
        Collection<String> seen = distinct ? new HashSet<>() : new ArrayList<>();
        for (DynamicObject row : rows) {
            Object v = row.get(field);
            if (v != null) {
                seen.add(ORM.toStr(v));
            }
        }
        return seen.size();
    }

    /** The rows that pass a filter expression, written as for QFilter.of. */
    public DataSet filter(String expression) {
        QFilter filter = QFilter.of(expression);
        List<DynamicObject> kept = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (filter.test(row)) {
                kept.add(row);
            }
        }
        return new DataSet(kept);
    }

    /** A copy of the rows, to be consumed apart from this data set. */
    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    /** Releases the data set; the rows are held in memory, so there is nothing to release. */
    public void close() {
    }

    /**
     * Each call restarts at the first row, unlike the platform's data set, which can be read only
     * once.
     */
    @Override
    public Iterator<Row> iterator() {
        Iterator<DynamicObject> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return new Row(it.next());
            }
        };
    }
}
