// Stand-in for the Cosmic platform's search click of a list's filter container (kd.bos): the chosen filter values
// by field name ("customfilter" holds a list of {FieldName, Value} maps).
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class SearchClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> filterValues;

    public SearchClickEvent(Object source, Map<String, Object> filterValues) {
        super(source);
        this.filterValues = filterValues;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
