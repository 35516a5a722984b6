// Stand-in for the Cosmic platform's column of a list's filter container (kd.bos): the field it filters.
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
