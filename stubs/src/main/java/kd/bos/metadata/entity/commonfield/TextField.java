// Stand-in for the Cosmic platform's text field metadata (kd.bos metadata): maximum length, password.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

public class TextField extends Field {

    private Integer maxLength;
    private boolean password;

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> map = super.describe();
        if (password) {
            map.put("password", true);
        }
        if (maxLength != null) {
            map.put("maxLength", maxLength);
        }
        return map;
    }
}
