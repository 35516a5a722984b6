// Stand-in for the Cosmic platform's data model of an opened form (kd.bos.mvc): the data entity over the form's entity
// type. Values convert as the type's properties say: a multi-language text becomes an OrmLocaleValue, a base-data
// reference a row of its entity (given its id or the row), a date a Date. A change fires propertyChanged, and a new
// entry row afterAddRow, to the listeners (the form's plug-ins), except between beginInit() and endInit().
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;

public class FormDataModel implements IDataModel {

    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Object> contextVariables = new HashMap<>();
    private boolean dataChanged;
    private int initDepth;
    private Consumer<PropertyChangedArgs> propertyChangedListener = e -> { };
    private Consumer<AfterAddRowEventArgs> afterAddRowListener = e -> { };

    public FormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public void setListeners(Consumer<PropertyChangedArgs> propertyChanged, Consumer<AfterAddRowEventArgs> afterAddRow) {
        this.propertyChangedListener = propertyChanged;
        this.afterAddRowListener = afterAddRow;
    }

    /** A new data entity: each property empty (a multi-language text an empty one) or its default (from the metadata). */
    public void createNewData(DynamicObject given, Map<String, Object> defaults) {
        dataEntity = given != null ? given : new DynamicObject(type);
        beginInit();
        try {
            for (DynamicSimpleProperty p : type.getProperties().values()) {
                if (p instanceof EntryProp) {
                    dataEntity.getDynamicObjectCollection(p.getName());
                } else if (!dataEntity.containsProperty(p.getName())) {
                    dataEntity.set(p.getName(), p instanceof MuliLangTextProp ? new OrmLocaleValue() : null);
                }
            }
            if (type.getProperty("id") != null && dataEntity.get("id") == null) {
                dataEntity.set("id", 0L);
            }
            defaults.forEach((k, v) -> setValue(k, v));
        } finally {
            endInit();
        }
    }

    /** Loads the stored row of the entity type with the primary key into the data entity; false when there is none. */
    public boolean load(Object pk) {
        DynamicObject row = ORM.find(type.getName(), pk);
        if (row == null) {
            return false;
        }
        createNewData(null, new HashMap<>());
        beginInit();
        try {
            for (String name : row.propertyNames()) {
                Object v = row.get(name);
                dataEntity.set(name, type.getProperty(name) == null || v instanceof DynamicObjectCollection ? v : convert(type.getProperty(name), v));
            }
        } finally {
            endInit();
        }
        return true;
    }

    /** The data entity as it is stored: without the properties only the form has (dbIgnore) and without entries kept elsewhere. */
    public DynamicObject toStoredRow() {
        DynamicObject row = new DynamicObject(new DynamicObjectType(type.getName()));
        for (String name : dataEntity.propertyNames()) {
            DynamicSimpleProperty p = type.getProperty(name);
            if (p == null || !p.isDbIgnore()) {
                row.set(name, dataEntity.get(name));
            }
        }
        return row;
    }

    private DynamicSimpleProperty property(String key) {
        DynamicSimpleProperty p = key == null ? null : type.getProperty(key);
        if (p == null) {
            throw new KDException(null, new ErrorCode("bos.propertyNotFound", String.format("实体%s不存在属性%s", type.getName(), key)));
        }
        return p;
    }

    private Object convert(DynamicSimpleProperty p, Object value) {
        if (p instanceof MuliLangTextProp && !(value instanceof LocaleString)) {
            return value == null ? new OrmLocaleValue() : new OrmLocaleValue(String.valueOf(value));
        }
        if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            return ORM.find(((BasedataProp) p).getBaseEntityId(), value);
        }
        if (p instanceof DateProp && value != null && !(value instanceof Date)) {
            return ORM.toDate(value);
        }
        return value;
    }

    private DynamicObject row(String key, int row) {
        EntryProp entry = type.getEntryOf(key);
        return entry == null ? dataEntity : getEntryRowEntity(entry.getName(), row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        property(key);
        return row(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicSimpleProperty p = property(key);
        DynamicObject target = row(key, row);
        Object old = target.get(key);
        Object v = convert(p, value);
        target.set(key, v);
        if (!Objects.equals(ORM.toStr(old), ORM.toStr(v))) {
            dataChanged = true;
            if (initDepth == 0) {
                propertyChangedListener.accept(new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(row, old, v)}));
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The includeEntry argument is ignored in this stub, which returns the same data entity
     * whatever is passed, with only the entry rows it already holds; the platform's model uses
     * true to load the entry rows as well.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        EntryProp entry = (EntryProp) type.getProperty(entryKey);
        int[] indexes = new int[rowCount];
        List<RowDataEntity> added = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            DynamicObject row = rows.addNew();
            if (entry != null) {
                entry.getProperties().values().forEach(p -> row.set(p.getName(), p instanceof MuliLangTextProp ? new OrmLocaleValue() : null));
            }
            indexes[i] = rows.size() - 1;
            added.add(new RowDataEntity(indexes[i], row));
        }
        dataChanged = true;
        if (initDepth == 0 && entry != null) {
            afterAddRowListener.accept(new AfterAddRowEventArgs(entry, added.toArray(new RowDataEntity[0])));
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
