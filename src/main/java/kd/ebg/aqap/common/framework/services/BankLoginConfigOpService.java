/*
 * Creates a bank login record together with its parameter rows, and updates those rows later.
 * addNew takes the next sequence from BankLoginConfigService, saves the login header, then hands
 * the parameters to update. update looks up each parameter by login number, tenant and config id,
 * reuses a found row or starts a new one, overwrites its values and saves all rows in one call.
 */
package kd.ebg.aqap.common.framework.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponseBody;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

import org.springframework.stereotype.Service;

/**
 * 新增、修改前置机（银行登录）：实体 aqap_bank_login（number 为 "银行版本-序号"，name，group 所属银行版本 aqap_bank，
 * custom_id，enable，config_type "0" 主账户）及其参数 aqap_bank_login_config（每个参数一行，config_type "ebg"）
 */
@Service
public class BankLoginConfigOpService {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankLoginConfigOpService.class);

    private static final String LOGIN_ENTITY = "aqap_bank_login";
    private static final String CONFIG_ENTITY = "aqap_bank_login_config";

    public SyncBankLoginResponseBody addNew(List<BankLoginConfig> configs, String bankVersionID, String bankVersionName, String customID) {
        Integer seq = SpringContextUtil.getBean(BankLoginConfigService.class).getMaxVersionValue(bankVersionID, customID);
        // The id joins version and sequence with a dash, so version "V1" and sequence 3 give
        // "V1-3"; the name has no separator, giving "Name3".
        String bankLoginID = bankVersionID + "-" + seq;
        DynamicObject login = BusinessDataServiceHelper.newDynamicObject(LOGIN_ENTITY);
        login.set("number", bankLoginID);
        login.set("name", bankVersionName + seq);
        // Links the login to the bank version record whose number equals bankVersionID.
        login.set("group", BusinessDataServiceHelper.loadSingle("aqap_bank", "id,number", QFilter.of("number=?", bankVersionID).toArray()));
        login.set("bank_version_id", bankVersionID);
        login.set("custom_id", customID);
        login.set("enable", "1");
        login.set("config_type", "0");
        // The header is saved before the parameter rows, which refer to it only through the same
        // number.
        SaveServiceHelper.save(new DynamicObject[]{login});
        update(configs, bankLoginID, customID);
        logger.info("新增前置机{}，参数{}项", bankLoginID, configs.size());

        SyncBankLoginResponseBody body = new SyncBankLoginResponseBody();
        body.setBankLoginID(bankLoginID);
        body.setBankLoginName(bankVersionName + seq);
        return body;
    }

    /** 写入前置机的参数值：已有的参数改值，没有的新增 */
    public void update(List<BankLoginConfig> configs, String bankLoginID, String customID) {
        List<DynamicObject> rows = new ArrayList<>(configs.size());
        for (BankLoginConfig config : configs) {
            String configID = config.getKey().getBankConfigId();
            // One query per parameter, matched on login number, tenant and config id.
            DynamicObject row = BusinessDataServiceHelper.loadSingle(CONFIG_ENTITY, "id",
                    QFilter.of("number=? and custom_id=? and bank_config_id=?", bankLoginID, customID, configID).toArray());
            // Identity fields and config_type are set only on new rows; existing rows keep theirs.
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(CONFIG_ENTITY);
                row.set("number", bankLoginID);
                row.set("custom_id", customID);
                row.set("bank_config_id", configID);
                row.set("config_type", "ebg");
            }
            // These descriptive fields are overwritten on every call, for new and existing rows
            // alike.
            row.set("bank_version_id", config.getKey().getBankVersionId());
            row.set("name", config.getBankConfigName());
            row.set("bank_config_value", config.getBankConfigValue());
            row.set("nullable", config.getNullable());
            row.set("readonly", config.getReadOnly());
            row.set("input_type", config.getInputType());
            rows.add(row);
        }
        // One save call writes the new and the changed rows together.
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }
}
