// Stand-in for the Cosmic platform's column names and types of an algo data set (kd.bos).
package kd.bos.algo;

public class RowMeta {

    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public DataType[] getDataTypes() {
        return dataTypes;
    }
}
