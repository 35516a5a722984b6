// Stand-in for the EBG framework's (kd.ebg.egf) table of fixed Chinese words that plug-ins compare bank texts with
// (kept out of the code); null for a key it does not hold.
package kd.ebg.egf.common.constant;

import java.util.HashMap;
import java.util.Map;

public class PropertiesConstants {

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put("ACCOUNTNAME_ERROR", "户名");
        VALUES.put("CREDIT", "贷");
        VALUES.put("DEBIT", "借");
        VALUES.put("BEIJING", "北京");
        VALUES.put("SHANGHAI", "上海");
        VALUES.put("BRANCH", "支行");
        VALUES.put("ROAD", "路");
        VALUES.put("STREET", "街");
        VALUES.put("DEAL", "交易");
        VALUES.put("ERROR_NOT_RECORD", "查询无记录");
        VALUES.put("CONNECT_EXCEPTION", "连接异常");
        VALUES.put("CONNECT_NORMAL", "连接正常");
        VALUES.put("CMB_AREA_TABLE", "地区码");
        VALUES.put("CMB_ACC_TABLE", "卡号");
        // the e-CNY operators by the name in a bank name (ABC e-CNY BranchUtil)
        VALUES.put("BranchUtil_1", "工商银行");
        VALUES.put("BranchUtil_2", "建设银行");
        VALUES.put("BranchUtil_3", "农业银行");
        VALUES.put("BranchUtil_4", "中国银行");
        VALUES.put("BranchUtil_5", "邮政储蓄");
        VALUES.put("BranchUtil_6", "交通银行");
        VALUES.put("BranchUtil_7", "微众银行");
        VALUES.put("BranchUtil_8", "网商银行");
        VALUES.put("BranchUtil_9", "招商银行");
    }

    public static String getValue(String key) {
        return VALUES.get(key);
    }
}
