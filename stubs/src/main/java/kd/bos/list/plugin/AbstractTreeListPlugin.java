// Stand-in for the Cosmic platform's base of tree-list plug-ins (kd.bos): a list with a tree of groups on its left.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.list.ITreeListView;
import kd.bos.mvc.list.ListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public void initTreeToolbar(EventObject e) {
    }

    public ITreeListView getTreeListView() {
        return ((ListView) getView()).getTreeListView();
    }
}
