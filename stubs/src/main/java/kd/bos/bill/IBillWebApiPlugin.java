// Stand-in for the Cosmic platform's custom web-API plug-in interface (kd.bos); the host calls doCustomService(Map).
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;

public interface IBillWebApiPlugin {

    default ApiResult doCustomService(WebApiContext ctx) {
        throw new UnsupportedOperationException(getClass().getName() + " does not serve this web API");
    }

    default ApiResult doCustomService(Map<String, Object> params) {
        return doCustomService(new WebApiContext(params));
    }
}
