// Stand-in for the Cosmic platform's control metadata (kd.bos metadata): key, name and tips of a control built at run
// time; createControl() gives its metadata as a map, buildRuntimeControl() the control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.control.Control;

public abstract class ControlAp {

    private String key;
    private LocaleString name;
    private Tips ctlTips;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("key", key);
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        if (ctlTips != null && ctlTips.getContent() != null) {
            map.put("tips", ctlTips.getContent().getLocaleValue());
        }
        return map;
    }

    public abstract Control buildRuntimeControl();
}
