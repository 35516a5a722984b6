/*
 * Tells whether an account's configured type is cashpool, ignoring case and surrounding blanks; an
 * unset type gives false.
 */
package kd.ebg.aqap.banks.boc.net.service;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;

/**
 * 现金池账户：账户类别配置为现金池（cashpool）的账户
 */
public class CashPoolHelper {

    public static boolean isCashPoolAcnt(String accNo) {
        String accType = BankPropertyConfig.getAccNoType(accNo);
        return accType != null && "cashpool".equalsIgnoreCase(accType.trim());
    }
}
