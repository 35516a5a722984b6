// Stand-in for the Cosmic platform's filter values a list's filter controls hold (kd.bos): field name -> values.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {

    private final Map<String, List<Object>> filters = new LinkedHashMap<>();

    public List<Object> getFilter(String fieldName) {
        return filters.computeIfAbsent(fieldName, k -> new ArrayList<>());
    }

    public void setFilter(String fieldName, List<Object> values) {
        filters.put(fieldName, values);
    }
}
