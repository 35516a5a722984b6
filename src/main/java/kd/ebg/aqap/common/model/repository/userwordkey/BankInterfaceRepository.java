/*
 * Checks whether an interface name is still free within one bank version, matched through the bank
 * reference's number.
 */
package kd.ebg.aqap.common.model.repository.userwordkey;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 银行接口（实体 aqap_bank_interface：interface 接口名，usename 用途字段名，bank 银行版本）
 */
@Component
public class BankInterfaceRepository {

    //aqap_bank_interface
    private static final String ENTITY = "aqap_bank_interface";

    /**
     * 该银行版本下还没有该接口
     */
    public boolean isUniqueByInterfaceName(String interfaceName, String bankVersion) {
        // Negates exists: true means no row has this interface name under a bank whose number
        // equals bankVersion.
        return !QueryServiceHelper.exists(ENTITY, QFilter.of("interface = ? and bank.number = ?", interfaceName, bankVersion).toArray());
    }
}
