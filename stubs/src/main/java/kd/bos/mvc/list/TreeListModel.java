// Stand-in for the Cosmic platform's model of a list's tree (kd.bos.mvc): query parameters ("order" of the nodes).
package kd.bos.mvc.list;

import java.util.LinkedHashMap;
import java.util.Map;

public class TreeListModel {

    private final Map<String, Object> queryParas = new LinkedHashMap<>();

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }
}
