// Stand-in for the EBG framework's (kd.ebg.egf) key of an object property: object (id + kind), attribute, tenant.
package kd.ebg.egf.common.model.properties;

import java.io.Serializable;

public class ObjectPropertiesKey implements Serializable {

    private String objectID;
    private String objectName;
    private String attrKey;
    private String customID;

    public String getObjectID() { return objectID; }
    public void setObjectID(String objectID) { this.objectID = objectID; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getAttrKey() { return attrKey; }
    public void setAttrKey(String attrKey) { this.attrKey = attrKey; }
    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
}
