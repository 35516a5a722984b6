// Stand-in for the Cosmic platform's bill plug-in contract (kd.bos): the form plug-in hooks.
package kd.bos.bill;

import kd.bos.form.plugin.IFormPlugin;

public interface IBillPlugin extends IFormPlugin {
}
