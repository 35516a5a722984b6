// Stand-in for the Cosmic platform's button metadata (kd.bos metadata): the button it builds.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp {

    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("type", "button");
        return map;
    }

    @Override
    public Control buildRuntimeControl() {
        Button button = new Button();
        button.setKey(getKey());
        button.setOperationKey(operationKey);
        return button;
    }
}
