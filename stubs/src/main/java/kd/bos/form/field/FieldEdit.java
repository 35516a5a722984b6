// Stand-in for the Cosmic platform's field editor (kd.bos): the control of a data-model property with the same key;
// its model is the form's data model and its property the entity type's property of that name.
package kd.bos.form.field;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public String getFieldKey() {
        return getKey();
    }

    public IDataModel getModel() {
        return getView().getModel();
    }

    public kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty getProperty() {
        return getModel().getDataEntityType().getProperty(getKey());
    }
}
