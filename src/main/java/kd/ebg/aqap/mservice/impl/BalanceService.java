/*
 * Web API plugin entry for balance queries. doCustomService delegates to BaseService.service,
 * which checks and decodes the request before calling doBiz. doBiz picks the dispatched business
 * service by the business name stored in EBContext, matched ignoring case. Both batchBalance and
 * balance parse the data as a BatchBalanceRequest.
 */
package kd.ebg.aqap.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 余额查询
 */
public class BalanceService extends BaseService implements IBillWebApiPlugin {

    public ApiResult doCustomService(Map<String, Object> params) {
        return service(params);
    }

    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();
        if ("batchBalance".equalsIgnoreCase(bizType)) {
            ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "batchBalance", "batchBalance", new Object[]
                    {getRequest(BatchBalanceRequest.class, data, ebRequestEnhance)});
        } else if ("balance".equalsIgnoreCase(bizType)) {
            ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balance", "balance", new Object[]
                    {getRequest(BatchBalanceRequest.class, data, ebRequestEnhance)});
        } else {
            // Any other business name, including null, raises an EBBaseException.
            // BaseService.service catches it and returns a BIZ_ERROR response.
            throw new EBBaseException((MultiLang.getUnKnowBizTip(bizType)));
        }
        return ebResponse;
    }


}
