// Stand-in for the Cosmic platform's date field metadata (kd.bos metadata): the date format it shows.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;

public class DateField extends Field {

    private String format = "yyyy-MM-dd";

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public FieldEdit createEditor() {
        return new DateEdit();
    }
}
