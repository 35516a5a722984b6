// Stand-in for the Cosmic platform's combo field metadata (kd.bos metadata): its items (value and caption).
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;

public class ComboField extends Field {

    private final List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> map = super.describe();
        List<String> values = new ArrayList<>();
        for (ComboItem item : items) {
            values.add(item.getValue() + "=" + (item.getCaption() == null ? "" : item.getCaption().getLocaleValue()));
        }
        map.put("items", values);
        return map;
    }

    @Override
    public FieldEdit createEditor() {
        ComboEdit edit = new ComboEdit();
        edit.setComboItems(new ArrayList<>(items));
        return edit;
    }
}
