// Stand-in for the Cosmic platform's field property of an entity (kd.bos): a property a form field edits.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {
}
