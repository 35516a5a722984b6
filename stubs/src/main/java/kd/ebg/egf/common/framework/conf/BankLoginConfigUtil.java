// Stand-in for the EBG framework's (kd.ebg.egf) factory of BankLoginConfig items; booleans are (readOnly, nullable[, password]).
package kd.ebg.egf.common.framework.conf;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean readOnly, boolean nullable) {
        BankLoginConfig c = new BankLoginConfig();
        c.getKey().setBankConfigId(key);
        c.setBankConfigName(name);
        c.setDesc(desc);
        c.setBankConfigValue(defaultValue);
        c.setReadOnly(readOnly);
        c.setNullable(nullable);
        return c;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name) {
        return create(key, name, null, null, false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return create(key, name, null, defaultValue, false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly) {
        return create(key, name, null, defaultValue, readOnly, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable) {
        return create(key, name, null, defaultValue, readOnly, nullable, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, boolean password) {
        return create(key, name, null, defaultValue, readOnly, nullable, password);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, String inputType) {
        return create(key, name, null, defaultValue, readOnly, nullable, false).set2InputType(inputType);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue) {
        return create(key, name, desc, defaultValue, false, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable) {
        return create(key, name, desc, defaultValue, readOnly, nullable, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        return create(key, name, desc, defaultValue, readOnly, nullable, password);
    }

    private static BankLoginConfig create(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc, String defaultValue,
                                          boolean readOnly, boolean nullable, boolean password) {
        BankLoginConfig c = new BankLoginConfig();
        c.getKey().setBankConfigId(key);
        c.setMlBankConfigName(name);
        c.setMlDesc(desc);
        c.setBankConfigValue(defaultValue);
        c.setReadOnly(readOnly);
        c.setNullable(nullable);
        return password ? c.set2password() : c;
    }

    /** A select field whose choices are given as values (Strings) or as multi-language names (the texts are the values). */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, List<?> choices,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        return getMlBankLoginConfig(key, name, (MultiLangEnumBridge) null, choices, defaultValue, readOnly, nullable, password);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<?> choices, String defaultValue, boolean readOnly,
                                                       boolean nullable, boolean password) {
        List<String> values = new ArrayList<>(choices.size());
        List<MultiLangEnumBridge> mlNames = new ArrayList<>(choices.size());
        for (Object choice : choices) {
            MultiLangEnumBridge ml = choice instanceof MultiLangEnumBridge
                    ? (MultiLangEnumBridge) choice : new MultiLangEnumBridge(String.valueOf(choice), "", "");
            mlNames.add(ml);
            values.add(ml.getDescription());
        }
        return select(create(key, name, desc, defaultValue, readOnly, nullable, password), mlNames, values);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, List<String> sourceValues,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        return select(create(key, name, desc, defaultValue, readOnly, nullable, password), sourceNames, sourceValues);
    }

    private static BankLoginConfig select(BankLoginConfig c, List<MultiLangEnumBridge> mlNames, List<String> values) {
        List<String> names = new ArrayList<>(mlNames.size());
        for (MultiLangEnumBridge ml : mlNames) {
            names.add(ml.loadKDString());
        }
        c.setMlSourceNames(mlNames);
        c.setSourceNames(names);
        c.setSourceValues(values);
        return c.set2InputType(ConfigInputType.SELECT.getInputType());
    }
}
