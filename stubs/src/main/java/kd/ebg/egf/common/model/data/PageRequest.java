// Stand-in for the EBG framework's (kd.ebg.egf) page request: zero-based page number and page size.
package kd.ebg.egf.common.model.data;

public class PageRequest implements Pageable {

    private final int page;
    private final int size;

    private PageRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public static Pageable of(int page, int size) {
        return new PageRequest(page, size);
    }

    @Override
    public int getPageNumber() {
        return page;
    }

    @Override
    public int getPageSize() {
        return size;
    }
}
