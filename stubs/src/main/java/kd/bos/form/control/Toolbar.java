// Stand-in for the Cosmic platform's toolbar (kd.bos): its items (item key -> operation key) and item listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final Map<String, String> items = new LinkedHashMap<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }

    /** Toolbar items: item key -> the operation key it runs (null = none). */
    public Map<String, String> getItems() {
        return items;
    }
}
