// Stand-in for the Cosmic platform's listener of a click on an entry grid row (kd.bos).
package kd.bos.form.control.events;

import java.util.EventObject;

public interface RowClickEventListener {

    default void entryRowClick(EventObject evt) {
    }
}
