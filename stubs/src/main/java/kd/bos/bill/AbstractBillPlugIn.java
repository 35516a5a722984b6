// Stand-in for the Cosmic platform's base of bill plug-ins (kd.bos): a form plug-in of a bill (a form over a stored entity).
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin implements IBillPlugin {
}
