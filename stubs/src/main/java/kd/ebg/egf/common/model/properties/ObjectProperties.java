// Stand-in for the EBG framework's (kd.ebg.egf) object property: a value stored against an object (row of aqap_object_properties).
package kd.ebg.egf.common.model.properties;

import java.io.Serializable;

public class ObjectProperties implements Serializable {

    private ObjectPropertiesKey key = new ObjectPropertiesKey();
    private String attrValue;

    public ObjectPropertiesKey getKey() { return key; }
    public void setKey(ObjectPropertiesKey key) { this.key = key; }
    public String getAttrValue() { return attrValue; }
    public void setAttrValue(String attrValue) { this.attrValue = attrValue; }
}
