// Stand-in for the Cosmic platform's tree part of a tree list (kd.bos): its root node, model and selected nodes.
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public interface ITreeListView {

    TreeNode getRoot();

    Object getTreeModel();

    List<Map<String, Object>> getSelectedNodes();
}
