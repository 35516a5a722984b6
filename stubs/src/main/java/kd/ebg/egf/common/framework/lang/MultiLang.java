// Stand-in for the EBG framework's (kd.ebg.egf) multi-language texts; only the account-type names AQAP asks for.
package kd.ebg.egf.common.framework.lang;

import java.util.HashMap;
import java.util.Map;

public class MultiLang {

    private static final String PROJECT = "ebg-egf-common";
    private static final Map<String, MultiLangEnumBridge> ACCOUNT_TYPES = new HashMap<>();

    static {
        accountType("normal", "一般账户", "MultiLang_0");
        accountType("caizi", "财资账户", "MultiLang_1");
        accountType("vcp", "VCP账户", "MultiLang_2");
        accountType("fixed", "定期账户", "MultiLang_3");
        accountType("cashpool", "资金池账户", "MultiLang_4");
        accountType("notice", "通知存款账户", "MultiLang_5");
        accountType("vitual", "虚拟账户", "MultiLang_6");
        accountType("mutilevel", "多级账户", "MultiLang_7");
    }

    private static void accountType(String code, String text, String key) {
        ACCOUNT_TYPES.put(code, new MultiLangEnumBridge(text, key, PROJECT));
    }

    public static MultiLangEnumBridge getMlAccountType(String code) {
        MultiLangEnumBridge ml = ACCOUNT_TYPES.get(code);
        return ml == null ? new MultiLangEnumBridge(code, "", PROJECT) : ml;
    }

    public static String getAccountType(String code) {
        return getMlAccountType(code).loadKDString();
    }
}
