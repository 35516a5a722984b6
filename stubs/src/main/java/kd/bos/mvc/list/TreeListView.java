// Stand-in for the Cosmic platform's tree part of a tree list (kd.bos.mvc): the root node ("全部") with a node per row
// of the tree's entity, its model and the selected nodes (as the focused node's map).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ITreeListView;

public class TreeListView implements ITreeListView {

    private TreeNode root;
    private final TreeListModel treeModel = new TreeListModel();
    private final List<Map<String, Object>> selectedNodes = new ArrayList<>();

    @Override
    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    @Override
    public List<Map<String, Object>> getSelectedNodes() {
        return selectedNodes;
    }
}
