// Stand-in for the Cosmic platform's query result of a list page (kd.bos.mvc): the page's rows and the total count.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {

    private DynamicObjectCollection collection;
    private long dataCount = -1;

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }
}
