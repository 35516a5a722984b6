// Stand-in for the Cosmic platform's event before a base-data field's "quick add new" opens (kd.bos); may be cancelled.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeQuickAddNewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeQuickAddNewEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
