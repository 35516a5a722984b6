// Stand-in for the Cosmic platform's multi-language text property (kd.bos): its value is an OrmLocaleValue.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
