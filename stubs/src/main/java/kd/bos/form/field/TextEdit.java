// Stand-in for the Cosmic platform's text field editor (kd.bos): clickable (click listeners).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
