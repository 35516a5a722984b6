// Stand-in for the Cosmic platform's entry property (kd.bos): a list of child rows of the entity, with their own
// properties.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class EntryProp extends DynamicSimpleProperty {

    private final Map<String, DynamicSimpleProperty> properties = new LinkedHashMap<>();

    public Map<String, DynamicSimpleProperty> getProperties() {
        return properties;
    }

    public void addProperty(DynamicSimpleProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ROOT), property);
    }
}
