/*
 * Reads an account-level setting, using the account number as the object id of one shared
 * account-type item.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

/**
 * 账号级配置项（object_id 为账号）
 */
public class BankAcntPropertyConfig {

    /**
     * Built once per class; when no row exists for the account, or accNo is null, the value falls
     * back to "normal".
     */
    private static final PropertyConfigItem ACC_TYPE = PropertyConfigItem.builder()
            .key(BankPropertyConfig.bankAccType)
            .defaultValues(Lists.newArrayList("normal"))
            .build();

    /** 账户类别，未配置时为 normal */
    public static String getAccType(String accNo) {
        return ACC_TYPE.getCurrentValueWithObjectID(accNo);
    }
}
