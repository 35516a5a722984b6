/*
 * Reads and writes bank-usage records by hand-mapping five columns between the entity and
 * BankInfo. findAll loads every row with no filter, and save always builds a new object that
 * carries the id from the given BankInfo.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.BankInfo;

import org.springframework.stereotype.Component;

/**
 * 已使用银行记录（实体 aqap_bank_used_info），以 id 为键
 */
@Component
public class BankInfoRepository {

    private static final String ENTITY = "aqap_bank_used_info";

    /**
     * Both methods use exactly these five columns. A new column must be added here and to both
     * mapping blocks.
     */
    private static final String PROPERTIES = "id,custom_id,bank_login_id,module_name,verify_code";

    public List<BankInfo> findAll() {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, PROPERTIES, new QFilter[0]);
        // A null load result yields an empty list, so callers never receive null.
        List<BankInfo> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject row : rows) {
                BankInfo info = new BankInfo();
                info.setId(row.getString("id"));
                info.setCustomId(row.getString("custom_id"));
                info.setBankLoginId(row.getString("bank_login_id"));
                info.setModuleName(row.getString("module_name"));
                info.setVerifyCode(row.getString("verify_code"));
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Does not look up an existing row with the same id first. It sets the id on a new object and
     * leaves any clash to the save helper.
     */
    public void save(BankInfo info) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("id", info.getId());
        row.set("custom_id", info.getCustomId());
        row.set("bank_login_id", info.getBankLoginId());
        row.set("module_name", info.getModuleName());
        row.set("verify_code", info.getVerifyCode());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
