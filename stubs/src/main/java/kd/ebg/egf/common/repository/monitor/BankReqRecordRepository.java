// Stand-in for the EBG framework's (kd.ebg.egf) record of requests to the bank fronts, entity "aqap_bank_req_record"
// (bank_login_id, custom_id, create_time, block_time and process_time in ms): per front machine, one statistic per hour.
package kd.ebg.egf.common.repository.monitor;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.monitor.LoginMonitorStatisticInfo;

public class BankReqRecordRepository {

    public static final String ENTITY = "aqap_bank_req_record";

    public Map<String, List<LoginMonitorStatisticInfo>> getStatisticMapByCustomID(String customID, LocalDateTime start, LocalDateTime end) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "bank_login_id, create_time, block_time, process_time",
                new QFilter[]{new QFilter("custom_id", "=", customID), new QFilter("create_time", ">=", start), new QFilter("create_time", "<", end)},
                "create_time");
        Map<String, Map<String, LoginMonitorStatisticInfo>> byLogin = new LinkedHashMap<>();
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
        for (DynamicObject row : rows) {
            String slot = hour.format(row.getDate("create_time"));
            LoginMonitorStatisticInfo info = byLogin.computeIfAbsent(row.getString("bank_login_id"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(slot, k -> {
                        LoginMonitorStatisticInfo s = new LoginMonitorStatisticInfo();
                        s.setTimeSlot(k);
                        return s;
                    });
            info.setTotalCount(info.getTotalCount() + 1);
            if (row.getLong("block_time") > 0) {
                info.setBlockCount(info.getBlockCount() + 1);
            }
            info.setTotalBlockTime(info.getTotalBlockTime() + row.getLong("block_time"));
            info.setTotalProcessTime(info.getTotalProcessTime() + row.getLong("process_time"));
        }
        Map<String, List<LoginMonitorStatisticInfo>> result = new LinkedHashMap<>();
        byLogin.forEach((login, slots) -> result.put(login, new ArrayList<>(slots.values())));
        return result;
    }
}
