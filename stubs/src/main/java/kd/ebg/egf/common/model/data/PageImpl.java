// Stand-in for the EBG framework's (kd.ebg.egf) page of results built from a list, its request and the total count.
package kd.ebg.egf.common.model.data;

import java.util.ArrayList;
import java.util.List;

public class PageImpl<T> implements Page<T> {

    private final List<T> content;
    private final Pageable pageable;
    private final long total;

    public PageImpl() {
        this(new ArrayList<T>(), null, 0L);
    }

    public PageImpl(List<T> content, Pageable pageable, long total) {
        this.content = content;
        this.pageable = pageable;
        this.total = total;
    }

    @Override
    public List<T> getContent() {
        return content;
    }

    @Override
    public long getTotalElements() {
        return total;
    }

    @Override
    public int getNumber() {
        return pageable == null ? 0 : pageable.getPageNumber();
    }

    @Override
    public int getSize() {
        return pageable == null ? content.size() : pageable.getPageSize();
    }
}
