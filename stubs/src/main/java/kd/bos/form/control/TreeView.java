// Stand-in for the Cosmic platform's tree control of a tree list (kd.bos): its state (focused node); focusing a node
// or updating one is recorded for the list (the host's form engine filters the list by the focused node).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final TreeState treeState = new TreeState();
    private final List<String> updatedNodes = new ArrayList<>();

    public TreeState getTreeState() {
        return treeState;
    }

    public void focusNode(TreeNode node) {
        treeState.setFocusNode(node);
    }

    /**
     * This stub only records the node's id; the platform's tree control sends the node's update to
     * the client.
     */
    public void updateNode(TreeNode node) {
        updatedNodes.add(node.getId());
    }

    /** Ids of the nodes the code asked to update, in order. */
    public List<String> getUpdatedNodes() {
        return updatedNodes;
    }
}
