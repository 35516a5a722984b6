/*
 * Returns the keys of a map as a list ordered by the sort number MetaDataConfigType assigns to
 * each key name, or an empty list for a null map.
 */
package kd.ebg.aqap.formplugin.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.ebg.egf.common.framework.meta.MetaDataConfigType;

public class ConfigTypeMapUtil {

    public static List<String> sort(Map map) {
        if (map == null) {
            return new ArrayList<>(1);
        }
        // The TreeSet treats keys with equal sort numbers as duplicates, so only the first such
        // key added is kept; every key must be a String or the cast fails.
        Set<String> result = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                String v1 = (String) obj1;
                String v2 = (String) obj2;
                int sort1 = MetaDataConfigType.getSortByName(v1);
                int sort2 = MetaDataConfigType.getSortByName(v2);
                return (sort1 - sort2);
            }
        });
        for (Object obj : map.keySet()) {
            result.add((String) obj);
        }
        List<String> list = new ArrayList<String>(1);

        for (String str : result) {
            list.add(str);
        }

        return list;
    }
}
