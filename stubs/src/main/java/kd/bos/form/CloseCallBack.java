// Stand-in for the Cosmic platform's close callback of a shown form (kd.bos): the plug-in told, and the action id it is
// told with, when the shown form closes (the host's form engine calls the plug-in's closedCallBack).
package kd.bos.form;

public class CloseCallBack {

    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
