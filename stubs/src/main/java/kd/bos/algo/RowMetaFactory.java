// Stand-in for the Cosmic platform's row meta factory (kd.bos).
package kd.bos.algo;

public class RowMetaFactory {

    public static RowMeta createRowMeta(String[] fieldNames, DataType[] dataTypes) {
        return new RowMeta(fieldNames, dataTypes);
    }
}
