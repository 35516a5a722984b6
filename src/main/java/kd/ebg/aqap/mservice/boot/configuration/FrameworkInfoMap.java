/*
 * A map whose string values are stored as fixed-size pieces: put splits the text into chunks of
 * chunkSize characters and get joins them back. Both methods work on slicesMap rather than on the
 * inherited HashMap storage.
 */
package kd.ebg.aqap.mservice.boot.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FrameworkInfoMap<K, V> extends HashMap<K, String> {

    private final Map<K, ArrayList<String>> slicesMap;
    private final int chunkSize;

    public FrameworkInfoMap(int chunkSize) {
        this.chunkSize = chunkSize;
        slicesMap = new HashMap<>(1);
    }

    @Override
    public String get(Object key) {

        ArrayList<String> slices = slicesMap.get(key);
        return assemble(slices);
    }

    @Override
    public String put(K key, String value) {
        // 将超长文本切片
        ArrayList<String> oldVal = slicesMap.put(key, slice(value));
        return assemble(oldVal);

    }

    /**
     * With chunkSize 4 and "abcdefghij", capacity is (10+3)/4 = 3 and the slices are "abcd",
     * "efgh" and "ij". An empty string gives one empty slice. A null value throws
     * NullPointerException, and a chunkSize of zero throws ArithmeticException.
     */
    private ArrayList<String> slice(String value) {
        int capacity = (value.length() + chunkSize - 1) / chunkSize;
        ArrayList<String> slices = new ArrayList<String>(capacity);
        while (value.length() > chunkSize) {
            slices.add(value.substring(0, chunkSize));
            value = value.substring(chunkSize);
        }
        slices.add(value);
        return slices;
    }

    private String assemble(ArrayList<String> slices) {
        if (Objects.isNull(slices)) {
            return null;
        }
        // 组装切片
        return String.join("", slices);
    }
}
