// Stand-in for the Cosmic platform's search click of a list's filter container (kd.bos): the values chosen (common
// filter values by field name, fast filter values) and the filters they make.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final SearchClickEvent searchClickEvent;
    private final FilterParameter filterParameter = new FilterParameter();
    private final List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>();
    private final List<QFilter> fastQFilters = new ArrayList<>();

    public FilterContainerSearchClickArgs(Object source, SearchClickEvent searchClickEvent) {
        super(source);
        this.searchClickEvent = searchClickEvent;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    /** The value of a common filter: the first of the values chosen for the field, or null. */
    public Object getFilterValue(String fieldName) {
        Object v = searchClickEvent.getFilterValues().get(fieldName);
        if (v instanceof List) {
            return ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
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
