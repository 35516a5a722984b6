// Stand-in for the Cosmic platform's algo engine (kd.bos): data sets made from in-memory inputs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class Algo {

    private final String algoKey;

    private Algo(String algoKey) {
        this.algoKey = algoKey;
    }

    public static Algo create(String algoKey) {
        return new Algo(algoKey);
    }

    /** A data set of the inputs' rows, each a row with the input's column names. */
    public DataSet createDataSet(Input... inputs) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Input input : inputs) {
            String[] names = input.getRowMeta().getFieldNames();
            for (Object[] values : input.getRows()) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(algoKey));
                for (int i = 0; i < names.length && i < values.length; i++) {
                    row.set(names[i], values[i]);
                }
                rows.add(row);
            }
        }
        return new DataSet(rows);
    }
}
