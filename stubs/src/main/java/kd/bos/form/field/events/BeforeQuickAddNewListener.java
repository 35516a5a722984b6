// Stand-in for the Cosmic platform's listener before a base-data field's "quick add new" (kd.bos).
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {

    void beforeQuickAddNew(BeforeQuickAddNewEvent event);
}
