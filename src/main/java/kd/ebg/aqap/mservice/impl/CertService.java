/*
 * Serves the cert web API call by dispatching a CertRequest to the ebg/aqap cert business service.
 * doCustomService delegates to the inherited service method, and doBiz, overriding BaseService,
 * accepts only the business name cert.
 */
package kd.ebg.aqap.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.entity.biz.cert.CertRequest;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;

public class CertService extends BaseService implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> map) {
        return service(map);
    }

    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse response = null;
        String bizType = EBContext.getContext().getBizName();
        // The comparison ignores case. Any other name, null included, skips the dispatch and
        // throws EBBaseException carrying the localized unknown-business tip.
        if ("cert".equalsIgnoreCase(bizType)) {
            response = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "cert", "cert", new Object[]{getRequest(CertRequest.class, data, ebRequestEnhance)});
        } else
            throw new EBBaseException(MultiLang.getUnKnowBizTip(bizType));
        return response;
    }

}
