// Stand-in for the Cosmic platform's multi-select combo field metadata (kd.bos metadata).
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;

public class MulComboField extends ComboField {

    @Override
    public FieldEdit createEditor() {
        MulComboEdit edit = new MulComboEdit();
        edit.setComboItems(new ArrayList<>(getItems()));
        return edit;
    }
}
