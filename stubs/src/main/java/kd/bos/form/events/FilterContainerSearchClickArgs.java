// Stand-in for the Cosmic platform's search click of a list's filter container (kd.bos): the values chosen (common
// filter values by field name, fast filter values) and the filters they make.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final SearchClickEvent searchClickEvent;
    private final FilterParameter filterParameter = new FilterParameter();
    private final List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>();
    private final List<QFilter> fastQFilters = new ArrayList<>();

    private final Set<String> rangeFields;

    public FilterContainerSearchClickArgs(Object source, SearchClickEvent searchClickEvent) {
        this(source, searchClickEvent, Collections.emptySet());
    }

    /** rangeFields: the date filters, whose value is the list of dates (or of the one quick option) chosen. */
    public FilterContainerSearchClickArgs(Object source, SearchClickEvent searchClickEvent, Set<String> rangeFields) {
        super(source);
        this.searchClickEvent = searchClickEvent;
        this.rangeFields = rangeFields;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    /** The value of a common filter: the one value chosen for the field, the list when several are (or a date filter's), or null. */
    public Object getFilterValue(String fieldName) {
        Object v = searchClickEvent.getFilterValues().get(fieldName);
        if (v instanceof List && !rangeFields.contains(fieldName)) {
            List<?> list = (List<?>) v;
            return list.isEmpty() ? null : list.size() == 1 ? list.get(0) : list;
        }
        return v;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public List<Map<String, List<Object>>> getFastFilterValues() {
        return fastFilterValues;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }
}
