// Stand-in for the Cosmic platform's column types of an algo data set (kd.bos).
package kd.bos.algo;

public final class DataType {

    public static final DataType AnyType = new DataType("any");
    public static final DataType LongType = new DataType("long");
    public static final DataType IntegerType = new DataType("integer");
    public static final DataType StringType = new DataType("string");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
