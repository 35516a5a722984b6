// Stand-in for the Cosmic platform's entity type of an ORM row (kd.bos); only the members AQAP calls.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
