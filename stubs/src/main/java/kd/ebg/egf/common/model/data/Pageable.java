// Stand-in for the EBG framework's (kd.ebg.egf) page request: zero-based page number and page size.
package kd.ebg.egf.common.model.data;

public interface Pageable {

    int getPageNumber();

    int getPageSize();
}
