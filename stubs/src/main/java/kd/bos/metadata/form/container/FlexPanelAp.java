// Stand-in for the Cosmic platform's flex panel metadata (kd.bos metadata).
package kd.bos.metadata.form.container;

public class FlexPanelAp extends ContainerAp {
}
