// Stand-in for the Cosmic platform's base of list plug-ins (kd.bos): its view is a kd.bos.mvc.list.ListView.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {
}
