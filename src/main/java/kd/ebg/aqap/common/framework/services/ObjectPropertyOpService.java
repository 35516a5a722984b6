/*
 * Spring service that reads a bank version's pay-for-salary switch from BankPropertyConfig as a
 * string.
 */
package kd.ebg.aqap.common.framework.services;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;

import org.springframework.stereotype.Service;

/**
 * 银行业务配置项的读取（实体 aqap_object_properties，object_id 为银行版本）
 */
@Service
public class ObjectPropertyOpService {

    /** 银行版本是否启用代发工资业务："true" / "false" */
    public String isOpenPayForSalary(String bankVersionID) {
        // The bank version id serves as the object id for the configured property lookup.
        return BankPropertyConfig.IS_OPEN_PAY_FOR_SALARY_CONFIG.getCurrentValueWithObjectID(bankVersionID);
    }
}
