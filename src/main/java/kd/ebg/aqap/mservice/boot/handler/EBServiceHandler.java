/*
 * Holds, for one operation key, the service method instance and the request and response classes
 * it works with. The constructor is package-private, so instances are created inside this package,
 * by the container when it loads a handler definition.
 */
package kd.ebg.aqap.mservice.boot.handler;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

public class EBServiceHandler<REQ extends EBRequest, RSP extends EBResponse> {

    private final Class<REQ> requestClass;
    private final Class<RSP> responseClass;
    private final EBServiceMethod<REQ, RSP> serviceMethod;
    private final String method;

    EBServiceHandler(String method,
                     EBServiceMethod<REQ, RSP> serviceMethod,
                     Class<REQ> requestClass,
                     Class<RSP> responseClass) {

        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }


}
