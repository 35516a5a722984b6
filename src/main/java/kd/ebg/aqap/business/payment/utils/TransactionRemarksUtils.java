/*
 * Maps a transaction business type and a bank version to the purpose code that bank expects in a
 * transaction remark. A static block fills a two-level lookup table once, at class load. A single
 * shared instance answers the lookups, and it returns an empty string whenever no code applies.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionRemarksUtils {
    private static final String FILENAME = "transactionRemarksCode.xls";
    private static Logger logger = LoggerFactory.getLogger(TransactionRemarksUtils.class);
    /**
     * Outer keys are business type labels; inner keys are bank labels, localized at load time;
     * inner values are that bank's code. The table is filled only in the static block and is
     * read-only afterwards.
     */
    private static Map<String, Map<String, String>> codeMap;
    private static TransactionRemarksUtils utils = new TransactionRemarksUtils();


    static {
        codeMap = new HashMap<>(16);
        Map<String, String> value = new HashMap<>(16);

        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-business"), "4");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-business"), "CCDN");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-business"), "/BUSINESS/CHARITY DONATION");


        codeMap.put("Charity Donation", value);
        value = new HashMap<>(16);

        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-business"), "6");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-business"), "REMT");
        // An empty code here cannot be told apart from a failed lookup, since both return an empty
        // string.
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-business"), "");


        // The key uses full-width parentheses, so callers must pass exactly this text to get a
        // match.
        codeMap.put("Cross-border Payment（individual）", value);
        value = new HashMap<>(16);

        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-business"), "1");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-business"), "CGOD");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-business"), "/BUSINESS/GOODS TRADE");


        codeMap.put("Cross Border Goods Trade", value);
        value = new HashMap<>(16);

        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-business"), "2");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-business"), "CSTR");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-business"), "/BUSINESS/SERVICE TRADE");

        codeMap.put("Cross Border Service Trade", value);
        value = new HashMap<>(16);

        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-business"), "5");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-business"), "COCA");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-business"), "/BUSINESS/CURRENT ACC TXN");

        codeMap.put("Other Current Account Transactions", value);
        value = new HashMap<>(16);

        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-business"), "3");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-business"), "CCTF");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-business"), "/BUSINESS/CAPITAL TRF");

        codeMap.put("Cross Border Capital Transfer", value);
    }

    public static TransactionRemarksUtils getInstance() {
        return utils;
    }

    /**
     * Empty inputs or an unknown business type return an empty string. For example, "Charity
     * Donation" with a bank version contained in the label loaded under TransactionRemarksUtils_1
     * returns "CCDN".
     */
    public String getTransactionRemark(String businessType, String bankVersion) {
        if (StringUtils.isEmpty(businessType) || StringUtils.isEmpty(bankVersion)) {
            return "";
        }
        Map<String, String> map = codeMap.get(businessType);
        if (map != null) {
            // the bank version is matched as a substring of the localized bank label
            for (Map.Entry<String, String> entries : map.entrySet()) {
                String key = entries.getKey();
                // The inner maps are HashMaps, so if the bank version text appears in more than
                // one label, which code is returned depends on iteration order.
                if (key.indexOf(bankVersion) != -1) {
                    return entries.getValue();
                }
            }
        }
        return "";
    }
}
