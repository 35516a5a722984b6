// Stand-in for the Cosmic platform's collection helpers of the ORM (kd.bos); only the members AQAP calls.
package kd.bos.orm.util;

import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
