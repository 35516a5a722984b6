// Stand-in for the Cosmic platform's combo field editor (kd.bos): the items it offers (set by the code at run time).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        this.comboItems = items;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
