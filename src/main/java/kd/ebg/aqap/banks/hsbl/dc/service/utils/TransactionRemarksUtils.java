/*
 * Maps a cross-border business type and a bank version to that bank's transaction remark code. A
 * static table keyed by business type holds, per type, a map from localised bank label to code,
 * filled once when the class loads. getTransactionRemark picks the code whose label contains the
 * given version. The shared instance from getInstance carries no state of its own.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易备注处理类
 */
public class TransactionRemarksUtils {

    private static final String FILENAME = "transactionRemarksCode.xls";
    private static Logger logger = LoggerFactory.getLogger(TransactionRemarksUtils.class);
    /**
     * The outer key is the exact English business-type text. The inner key is the label loaded
     * from the resource bundle, so matches depend on what those labels load as.
     */
    private static Map<String, Map<String, String>> codeMap = null;
    private static TransactionRemarksUtils utils = new TransactionRemarksUtils();

    public static TransactionRemarksUtils getInstance() {
        return utils;
    }

    static {
        // Each group puts one code for each of the three bank labels into a new map. value is
        // reassigned before each group, so no two types share an inner map.
        codeMap = new HashMap<String, Map<String, String>>(16);
        Map<String, String> value = new HashMap<String, String>(16);
        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), "4");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), "CCDN");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), "/BUSINESS/CHARITY DONATION");
        //捐款
        codeMap.put("Charity Donation", value);

        // For this type the third label maps to an empty string, which a caller cannot tell from
        // no match. Its key uses full-width parentheses, so businessType must contain them
        // exactly.
        value = new HashMap<String, String>(16);
        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), "6");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), "REMT");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), "");
        //汇款(个人)
        codeMap.put("Cross-border Payment（individual）", value);

        value = new HashMap<String, String>(16);
        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), "1");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), "CGOD");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), "/BUSINESS/GOODS TRADE");
        //商品交易
        codeMap.put("Cross Border Goods Trade", value);

        value = new HashMap<String, String>(16);
        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), "2");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), "CSTR");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), "/BUSINESS/SERVICE TRADE");
        //服务交易
        codeMap.put("Cross Border Service Trade", value);

        value = new HashMap<String, String>(16);
        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), "5");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), "COCA");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), "/BUSINESS/CURRENT ACC TXN");
        //其他经常项目交易
        codeMap.put("Other Current Account Transactions", value);

        value = new HashMap<String, String>(16);
        value.put(ResManager.loadKDString("中银香港(BOCHK_DC)", "TransactionRemarksUtils_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), "3");
        value.put(ResManager.loadKDString("渣打银行(SCB_H2H)", "TransactionRemarksUtils_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), "CCTF");
        value.put(ResManager.loadKDString("汇丰银行(HSBC_DC)", "TransactionRemarksUtils_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), "/BUSINESS/CAPITAL TRF");
        //资本转移
        codeMap.put("Cross Border Capital Transfer", value);
    }


    /**
     * 获取备注码
     *
     * @param businessType 交易类型
     * @param bankVersion  版本号
     * @return
     */
    public String getTransactionRemark(String businessType, String bankVersion) {
        // An empty type or version returns an empty string. So do an unknown type and a version
        // found in no label.
        if (StringUtils.isEmpty(businessType) || StringUtils.isEmpty(bankVersion)) {
            return "";
        }
        Map<String, String> map = codeMap.get(businessType);
        if (map != null) {
            // Matching is by substring, so a version found in several labels takes whichever the
            // HashMap iterates first. E.g. with the default labels, "Cross Border Goods Trade"
            // plus the code in the second label's parentheses returns "CGOD".
            for (Map.Entry<String, String> entries : map.entrySet()) {
                String key = entries.getKey();
                if (key.indexOf(bankVersion) != -1) {
                    return entries.getValue();
                }
            }
        }
        return "";
    }
}
