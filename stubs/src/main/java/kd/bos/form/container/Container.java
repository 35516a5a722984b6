// Stand-in for the Cosmic platform's container control (kd.bos): child controls, and controls added at run time from
// metadata maps (createControl() of a panel's Ap); the maps added are kept in order.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        addedControls.addAll(controls);
    }

    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }
}
