// Stand-in for the Cosmic platform's integer field metadata (kd.bos metadata): its allowed range.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

public class IntegerField extends Field {

    private Integer min;
    private Integer max;

    public void setDataScope(Integer min, Integer max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> map = super.describe();
        if (min != null || max != null) {
            map.put("scope", "[" + (min == null ? "" : min) + "," + (max == null ? "" : max) + "]");
        }
        return map;
    }
}
