// Stand-in for the Cosmic platform's container metadata (kd.bos metadata): its items; createControl() lists them,
// buildRuntimeControl() gives a Container holding the items' controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public abstract class ContainerAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();
    /**
     * Only stored in this stub: neither createControl() nor buildRuntimeControl() reads
     * collapsible, grow or shrink, while the platform's container metadata carries them into the
     * built layout.
     */
    private boolean collapsible;
    private int grow;
    private int shrink;
    private Style style;

    public List<ControlAp> getItems() {
        return items;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        map.put("items", children);
        return map;
    }

    @Override
    public Control buildRuntimeControl() {
        Container container = new Container();
        container.setKey(getKey());
        for (ControlAp item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
