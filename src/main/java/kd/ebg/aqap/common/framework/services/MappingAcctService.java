/*
 * Looks up, through a shared instance, the parent account that a child account maps to for one
 * currency in aqap_mapping_acct.
 */
package kd.ebg.aqap.common.framework.services;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账号映射（实体 aqap_mapping_acct：parentacct 上级账号，childacct 下级账号，currency 币别）
 */
public class MappingAcctService {

    private static final MappingAcctService instance = new MappingAcctService();

    public static MappingAcctService getInstance() {
        return instance;
    }

    /** 下级账号在该币别下映射到的上级账号，没有映射时为 null */
    public String mapping(String accNo, String isoCurrency) {
        // Only the parentacct column is fetched, matching on both child account and currency.
        DynamicObject row = QueryServiceHelper.queryOne("aqap_mapping_acct", "parentacct",
                QFilter.of("childacct=? and currency=?", accNo, isoCurrency).toArray());
        // When no row matches the result is null, so callers must handle an absent mapping.
        return row == null ? null : row.getString("parentacct");
    }
}
