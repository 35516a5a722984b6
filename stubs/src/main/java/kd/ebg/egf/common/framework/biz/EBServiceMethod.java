// Stand-in for the EBG framework's (kd.ebg.egf) service-method SPI: the handler calls executeClientRequest for one job.
package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.context.EBContext;

public interface EBServiceMethod<REQ, RSP> {

    RSP executeClientRequest(REQ request, EBContext context) throws Exception;

    /** Whether the job needs an enabled account of the tenant (and the licence check). */
    default boolean needCheckAccNo() {
        return false;
    }

    String bizName();
}
