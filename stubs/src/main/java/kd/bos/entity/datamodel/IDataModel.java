// Stand-in for the Cosmic platform's data model of an opened form (kd.bos): the data entity (one row of the form's
// entity type, with its entries) whose properties the form's fields edit. Reading or setting a property the entity
// type does not have throws; setting a value fires propertyChanged to the form's plug-ins.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    void beginInit();

    void endInit();

    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);

    void setDataChanged(boolean changed);

    boolean getDataChanged();
}
