/*
 * Web API plugin entry for the apply business. doCustomService hands the raw parameters to
 * BaseService.service, which checks and decodes them and then calls doBiz. doBiz forwards an
 * ApplyRequest built from the data to the ebg/aqap apply business service and rejects any other
 * business name.
 */
package kd.ebg.aqap.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequest;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;

public class ApplyService extends BaseService implements IBillWebApiPlugin {

    public ApiResult doCustomService(Map<String, Object> params) {
        return service(params);
    }

    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        // The business name comes from the EBContext that BaseService.pretreat builds from the
        // request header, so this only works after service has run pretreat.
        String bizType = EBContext.getContext().getBizName();
        if ("apply".equalsIgnoreCase(bizType)) {
            ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "apply", "apply", new Object[]
                    {getRequest(ApplyRequest.class, data, ebRequestEnhance)});

        } else {
            throw new EBBaseException((MultiLang.getUnKnowBizTip(bizType)));
        }
        return ebResponse;
    }


}
