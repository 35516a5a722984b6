// Stand-in for the Cosmic platform's listener before a base-data field's picker opens (kd.bos).
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
