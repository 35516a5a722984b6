/*
 * Serves two payment-status queries through one web API plugin. queryPay and queryOverseaPay each
 * go to the ebg/aqap service of the same name with their own request class. doCustomService
 * delegates to the inherited service method. doBiz, overriding BaseService, picks the route from
 * the business name in the current EBContext.
 */
package kd.ebg.aqap.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.framework.exception.EBBaseException;
import kd.ebg.aqap.mservice.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryPayService extends BaseService implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> map) {
        return service(map);
    }

    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        String bizType = EBContext.getContext().getBizName();
        EBResponse response;
        // Both names are compared ignoring case, so queryoverseapay selects the
        // QueryOverseaPayRequest route. A name matching neither, null included, throws
        // EBBaseException and dispatches nothing.
        if ("queryPay".equalsIgnoreCase(bizType)) {
            response = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryPay", "queryPay", new Object[]{getRequest(QueryPayRequest.class, data, ebRequestEnhance)});
        } else if ("queryOverseaPay".equalsIgnoreCase(bizType)) {
            response = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "queryOverseaPay", "queryOverseaPay", new Object[]{getRequest(QueryOverseaPayRequest.class, data, ebRequestEnhance)});
        } else
            throw new EBBaseException(MultiLang.getUnKnowBizTip(bizType));
        return response;
    }

}
