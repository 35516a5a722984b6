// Stand-in for the Cosmic platform's web-API call context (kd.bos): the posted parameters.
package kd.bos.entity.api;

import java.util.Map;

public class WebApiContext {

    private final Map<String, Object> data;

    public WebApiContext(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
