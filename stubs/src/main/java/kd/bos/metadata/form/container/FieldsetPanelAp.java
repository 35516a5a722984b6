// Stand-in for the Cosmic platform's field-set panel metadata (kd.bos metadata).
package kd.bos.metadata.form.container;

public class FieldsetPanelAp extends ContainerAp {
}
