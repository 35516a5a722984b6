/*
 * List plugin that adds nothing to the behaviour inherited from EBGBasePlugin.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;

public class PaymentChangeListPlugin extends EBGBasePlugin {


}
