/*
 * Answers monitoring requests whose business type is "ping" and takes its types from the body,
 * falling back to the header when they are empty. A "connectTest" subtype gets a fixed success
 * message without contacting the bank. Any other subtype initializes the context from the first
 * bank login in the body's JSON data and hands the request to MonitorImpl. A different business
 * type returns an empty response.
 */
package kd.ebg.aqap.business.monitor;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.monitor.communication.MonitorImpl;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponseBody;
import kd.ebg.aqap.common.model.BankLoginBean;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StringUtils;

public class MonitorMethod implements EBServiceMethod<MonitorRequest, MonitorResponse> {

    @Override
    public MonitorResponse executeClientRequest(MonitorRequest monitorRequest, EBContext eBContext) {
        MonitorResponse response = new MonitorResponse();
        String bizType = monitorRequest.getBody().getBizType();
        String subType = monitorRequest.getBody().getSubType();
        if(StringUtils.isEmpty(bizType)){
            bizType = monitorRequest.getHeader().getBizType();
        }
        if(StringUtils.isEmpty(subType)){
            subType = monitorRequest.getHeader().getSubBizType();
        }
        if(bizType.equalsIgnoreCase("ping")){

            if(subType.equalsIgnoreCase("connectTest")){
                MonitorResponseBody body = new MonitorResponseBody();

                body.setData(ResManager.loadKDString("测试连接成功", "MonitorMethod_0", "ebg-aqap-business"));
                response.setBody(body);
            }else {
                // For the "ping" subtype the parameterless initialization runs first, and then the
                // version and login id below initialize it again when the list has entries.
                if (subType.equalsIgnoreCase("ping")) {
                    EBContext.initParameter();
                }

                // The body data must be a JSON array of BankLoginBean objects. Only the first
                // element is used, and an empty or null list skips context initialization.
                List<BankLoginBean> list =JSONObject.parseArray(monitorRequest.getBody().getData(), BankLoginBean.class);

                // 按第一个登录信息初始化上下文
                if(list != null && list.size()>0){
                    BankLoginBean bean = list.get(0);
                    EBContext.initParameter(bean.getBankVersionId(),bean.getBankLoginId());
                }

                MonitorImpl impl = new MonitorImpl();
                // Replaces the empty response with the result from MonitorImpl, which receives the
                // resolved subtype.
                response=impl.doBiz(monitorRequest, subType);
            }
        }
        return response;
    }

    public boolean needCheckAccNo() {
        return false;
    }


    /**
     * Returns the same "ping" value that executeClientRequest accepts as its only handled business
     * type.
     */
    public String bizName() {
        return "ping";
    }
}
