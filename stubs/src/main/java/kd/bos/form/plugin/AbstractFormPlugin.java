// Stand-in for the Cosmic platform's base of form plug-ins (kd.bos): holds the view the engine gives it and answers
// getModel/getControl/getPageCache from it; every hook does nothing until overridden. It listens to clicks and toolbar
// items once registered on a control.
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.TextEdit;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) view.getControl(key);
    }

    /** Listens to clicks of the buttons and text fields of these keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof Button) {
                ((Button) control).addClickListener(this);
            } else if (control instanceof TextEdit) {
                ((TextEdit) control).addClickListener(this);
            }
        }
    }
}
