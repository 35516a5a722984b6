// Stand-in for the Cosmic platform's state of a tree control (kd.bos): the focused node as the client reports it, a
// map with "id", "text" and "parentid".
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeState {

    private Map<String, Object> focusNode = new LinkedHashMap<>();

    public Map<String, Object> getFocusNode() {
        return focusNode;
    }

    public void setFocusNode(TreeNode node) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (node != null) {
            map.put("id", node.getId());
            map.put("text", node.getText());
            map.put("parentid", node.getParentid());
        }
        focusNode = map;
    }
}
