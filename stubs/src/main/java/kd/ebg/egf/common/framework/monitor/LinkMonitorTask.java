// Stand-in for the EBG framework's link monitor of the front machines, a schedule task: for each front machine of the
// tenant in use (aqap_bank_login, enable 1) it opens a TCP connection to its "ip" and "exchangePort" (its parameters in
// aqap_bank_login_config) and records the result, an active check, in aqap_login_link_check (status normal or exception).
package kd.ebg.egf.common.framework.monitor;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

public class LinkMonitorTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) {
        String customId = requestContext.getTenantId();
        BankLoginConfigService service = new BankLoginConfigService();
        for (BankLogin login : new BankLoginRepository().findAllByCustomerIDAndEnable(customId, "1")) {
            String bankLoginId = login.getKey().getBankLoginId();
            String ip = parameter(bankLoginId, customId, "ip");
            String port = parameter(bankLoginId, customId, "exchangePort");
            boolean normal = ip != null && port != null && port.matches("\\d{1,5}") && service.checkConnection(ip, Integer.valueOf(port));
            DynamicObject check = BusinessDataServiceHelper.newDynamicObject("aqap_login_link_check");
            check.set("custom_id", customId);
            check.set("bank_version_id", login.getBankVersionId());
            check.set("bank_login_id", bankLoginId);
            check.set("update_time", new Date());
            check.set("type", "active");
            check.set("status", normal ? "normal" : "exception");
            check.set("message", String.format(normal ? ResManager.loadKDString("前置机%s:%s连接正常", "LinkMonitorTask_0", "ebg-egf")
                    : ResManager.loadKDString("前置机%s:%s连接失败", "LinkMonitorTask_1", "ebg-egf"), ip, port));
            SaveServiceHelper.save(new DynamicObject[]{check});
        }
    }

    private static String parameter(String bankLoginId, String customId, String key) {
        DynamicObject row = new BankLoginConfigRepository().findByBankLoginIDAndCustomIDAndBankConfigID(bankLoginId, customId, key);
        return row == null ? null : row.getString("bank_config_value");
    }
}
