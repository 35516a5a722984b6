// Stand-in for the Cosmic platform's base-data (reference) field editor (kd.bos): its F7 (picker) and quick-add
// listeners; setItemByNumber sets the field to the referenced row with that number.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.entity.DynamicObject;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private final List<BeforeQuickAddNewListener> beforeQuickAddNewListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        beforeQuickAddNewListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7SelectListeners;
    }

    public List<BeforeQuickAddNewListener> getBeforeQuickAddNewListeners() {
        return beforeQuickAddNewListeners;
    }

    public void setItemByNumber(String number) {
        String entity = getModel().getDataEntityType().getBaseEntityId(getKey());
        List<DynamicObject> rows = ORM.select(entity, new QFilter[]{new QFilter("number", "=", number)}, null);
        getModel().setValue(getKey(), rows.isEmpty() ? null : rows.get(0));
    }
}
