// Stand-in for the EBG framework's (kd.ebg.egf) bank-version service: the enabled bank versions (aqap_bank) a tenant
// has a bank login in use for (aqap_bank_login).
package kd.ebg.egf.common.framework.service.bank;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

public class BankVersionService {

    public List<BankListEntity> findByCustomId(String customId) {
        Set<String> used = new HashSet<>();
        for (BankLogin login : new BankLoginRepository().findAllByCustomerIDAndEnable(customId, "1")) {
            used.add(login.getBankVersionId());
        }
        List<BankListEntity> result = new ArrayList<>();
        for (DynamicObject row : new BankVersionRepository().loadEnableDynamicObjects()) {
            if (used.contains(row.getString("number"))) {
                BankListEntity entity = new BankListEntity();
                entity.setId(row.getLong("id"));
                entity.setNumber(row.getString("number"));
                entity.setName(row.getString("name"));
                result.add(entity);
            }
        }
        return result;
    }
}
