// Stand-in for the Cosmic platform's listener after a row was picked for a base-data field (kd.bos).
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent event);
}
