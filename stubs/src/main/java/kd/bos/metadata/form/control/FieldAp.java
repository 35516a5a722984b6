// Stand-in for the Cosmic platform's field metadata on a form (kd.bos metadata): the field it shows, whether it is
// hidden, read only or must be filled, its tips; buildRuntimeControl() gives the field's editor.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {

    private Field field;
    private boolean hidden;
    private boolean readOnly;
    private boolean mustInput;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (field != null) {
            map.putAll(field.describe());
        }
        if (hidden) {
            map.put("hidden", true);
        }
        if (readOnly) {
            map.put("readOnly", true);
        }
        if (mustInput) {
            map.put("mustInput", true);
        }
        return map;
    }

    @Override
    public Control buildRuntimeControl() {
        FieldEdit edit = field != null ? field.createEditor() : new FieldEdit();
        edit.setKey(getKey());
        return edit;
    }
}
