// Stand-in for the Cosmic platform's data provider of a list (kd.bos.mvc): getData(start, limit) gives one page of the
// list entity's rows that pass the list's filters (whole rows, references included), in the list's order;
// getRealCount() the number of such rows. The engine asks for the page first, then the count; plug-ins subclass it.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entityName;
    private List<QFilter> filters;
    private String orderBy;
    private final QueryResult queryResult = new QueryResult();

    /** Set by the list before it asks for data: the entity listed, the filters of the list and its order. */
    public void setContext(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        // This stub reads every matching row and cuts the page out in memory, where the platform
        // pages the query itself.
        List<DynamicObject> rows = ORM.select(entityName, filters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        queryResult.setCollection(page);
        queryResult.setDataCount(rows.size());
        return page;
    }

    public int getRealCount() {
        return (int) (queryResult.getDataCount() >= 0 ? queryResult.getDataCount()
                : ORM.select(entityName, filters.toArray(new QFilter[0]), null).size());
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }
}
