// Stand-in for the Cosmic platform's input of an algo data set (kd.bos): rows with their meta.
package kd.bos.algo;

import java.util.Collection;

public interface Input {

    RowMeta getRowMeta();

    Collection<Object[]> getRows();
}
