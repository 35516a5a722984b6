// Stand-in for the EBG framework's (kd.ebg.egf) page of results.
package kd.ebg.egf.common.model.data;

import java.util.List;

public interface Page<T> {

    List<T> getContent();

    long getTotalElements();

    int getNumber();

    int getSize();
}
