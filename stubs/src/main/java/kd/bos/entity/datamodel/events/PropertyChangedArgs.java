// Stand-in for the Cosmic platform's event of a changed property value of the data model (kd.bos).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class PropertyChangedArgs {

    private final DynamicSimpleProperty property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(DynamicSimpleProperty property, ChangeData[] changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public DynamicSimpleProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
