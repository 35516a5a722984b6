// Stand-in for the Cosmic platform's form control (kd.bos): a keyed control of an opened form (its view); the base of
// buttons, toolbars, field editors, containers and lists. Keys are compared in lower case, as the platform keeps them.
package kd.bos.form.control;

import java.util.Locale;

import kd.bos.form.IFormView;

public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key == null ? null : key.toLowerCase(Locale.ROOT);
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
