// Stand-in for the Cosmic platform's field metadata of an entity (kd.bos metadata): its default value, whether it must be filled;
// subclasses say what the field holds and which editor shows it.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

public class Field {

    private Object defValue;
    private boolean mustInput;

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** What the field is, for the form's printed layout. */
    public Map<String, Object> describe() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", getClass().getSimpleName().replace("Field", "").toLowerCase());
        if (defValue != null) {
            map.put("default", defValue);
        }
        return map;
    }

    public FieldEdit createEditor() {
        return new TextEdit();
    }
}
