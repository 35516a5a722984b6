// Stand-in for the Cosmic platform's event initialising a list's filter container (kd.bos).
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(Object source, FilterContainerInitEvent event) {
        super(source);
        this.filterContainerInitEvent = event;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
