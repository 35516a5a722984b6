/*
 * Dispatches the queryLinkpay web API call as a QueryLinkPayRequest to the ebg/aqap queryLinkpay
 * business service. doCustomService delegates to the inherited service method, and doBiz,
 * overriding BaseService, returns the dispatched response directly.
 */
package kd.ebg.aqap.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryLinkPayService extends BaseService implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> map) {
        return service(map);
    }

    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        String bizType = EBContext.getContext().getBizName();
        // The check ignores case, so queryLinkPay also matches. Anything else, null included,
        // throws EBBaseException with the unknown-business tip.
        if ("queryLinkpay".equalsIgnoreCase(bizType)) {
            return (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryLinkpay", "queryLinkpay", new Object[]{getRequest(QueryLinkPayRequest.class, data, ebRequestEnhance)});
        } else {
            throw new EBBaseException(MultiLang.getUnKnowBizTip(bizType));
        }
    }
}
