// Stand-in for the Cosmic platform's base-data (reference) property (kd.bos): its value is a row of the base entity;
// the reference id may be kept in a second property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends FieldProp {

    private String baseEntityId;
    private DynamicObjectType complexType;
    private String displayProp;
    private DynamicSimpleProperty refIdProp;
    private String refIdPropName;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public DynamicSimpleProperty createRefIDProp() {
        return new DynamicSimpleProperty();
    }

    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
