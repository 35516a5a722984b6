// Stand-in for the Cosmic platform's entry grid (kd.bos): the grid of an entry (a child row list) of the form's data
// model, with the rows the user selected, its field editors and its hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final List<FieldEdit> fieldEdits = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return selectRows;
    }

    public void setSelectRows(int[] selectRows) {
        this.selectRows = selectRows;
    }

    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }

    public IDataModel getModel() {
        return getView().getModel();
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
