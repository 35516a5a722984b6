// Stand-in for the Cosmic platform's date property (kd.bos): its value is a java.util.Date.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
}
