/*
 * Holds one page of detail lines plus paging figures, with the list stored and returned as the
 * same object.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.io.Serializable;
import java.util.List;

public class DetailResponseBody implements Serializable {
    private int pageNum;
    private int pageSize;
    /**
     * pageNum, pageSize and totalCount are ints that default to 0. Nothing links totalCount to
     * details.size() or to the other two values.
     */
    private int totalCount;
    private List<Detail> details;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }
}
