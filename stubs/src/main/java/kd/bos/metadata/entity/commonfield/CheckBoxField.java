// Stand-in for the Cosmic platform's switch (check box) field metadata (kd.bos metadata).
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.FieldEdit;

public class CheckBoxField extends Field {

    @Override
    public FieldEdit createEditor() {
        return new FieldEdit();
    }
}
