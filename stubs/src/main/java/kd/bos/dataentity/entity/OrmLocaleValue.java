// Stand-in for the Cosmic platform's stored multi-language text (kd.bos): a LocaleString as an ORM value; its text
// is the current locale's (zh_CN). get(locale) gives one locale's text.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
