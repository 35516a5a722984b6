/*
 * Inherits the paged detail query unchanged, including its 6WY101 request code, and overrides only
 * the description for the current-day service.
 */
package kd.ebg.aqap.banks.ccb.dc.services.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IDetail;

/**
 * 当日明细查询：与历史明细同一交易(6WY101)，起止日期为当日
 */
public class TodayDetailImpl extends HisDetailImpl implements IDetail {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日明细查询", "TodayDetailImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
