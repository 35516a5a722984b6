// Stand-in for the EBG framework's (kd.ebg.egf) operation-log helper: one entry of the platform's operation log
// (ILogService) per call, with the current user and time.
package kd.ebg.egf.common.utils.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;

public class OperationLogUtil {

    public static void recordInvoke(String description, String appId, String entityId, String opName) {
        AppLogInfo info = new AppLogInfo();
        info.setOpName(opName);
        info.setOpDescription(description);
        info.setBizAppID(appId);
        info.setBizObjID(entityId);
        info.setOpTime(new Date());
        RequestContext context = RequestContext.get();
        info.setClientName(context.getClient());
        info.setClientIP(context.getLoginIP());
        info.setOrgID(context.getOrgId());
        if (context.getUserId() != null && context.getUserId().matches("\\d+")) {
            info.setUserID(Long.valueOf(context.getUserId()));
        }
        ServiceFactory.getService(ILogService.class).addLog(info);
    }
}
