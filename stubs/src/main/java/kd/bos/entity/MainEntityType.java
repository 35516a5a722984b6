// Stand-in for the Cosmic platform's main entity type of a form's data model (kd.bos): the entity name and its
// properties by (lower-case) name, fields from the form metadata plus those plug-ins register at run time; entries
// keep their own properties. clone() gives a copy whose registrations do not touch the original.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class MainEntityType extends DynamicObjectType implements Cloneable {

    private Map<String, DynamicSimpleProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public void registerSimpleProperty(FieldProp property) {
        addProperty(property);
    }

    public void registerComplexProperty(BasedataProp property) {
        addProperty(property);
    }

    public void addProperty(DynamicSimpleProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ROOT), property);
    }

    /** The property of the name (case-insensitive), also one of an entry, or null. */
    public DynamicSimpleProperty getProperty(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        DynamicSimpleProperty p = properties.get(key);
        if (p == null) {
            for (DynamicSimpleProperty q : properties.values()) {
                if (q instanceof EntryProp && ((EntryProp) q).getProperties().containsKey(key)) {
                    return ((EntryProp) q).getProperties().get(key);
                }
            }
        }
        return p;
    }

    /** The entry (of the main entity) holding a property of that name, or null when it is a main property. */
    public EntryProp getEntryOf(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (properties.containsKey(key)) {
            return null;
        }
        for (DynamicSimpleProperty q : properties.values()) {
            if (q instanceof EntryProp && ((EntryProp) q).getProperties().containsKey(key)) {
                return (EntryProp) q;
            }
        }
        return null;
    }

    public Map<String, DynamicSimpleProperty> getProperties() {
        return properties;
    }

    /** The base entity a base-data property refers to, or null. */
    public String getBaseEntityId(String name) {
        DynamicSimpleProperty p = getProperty(name);
        return p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() : null;
    }

    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
