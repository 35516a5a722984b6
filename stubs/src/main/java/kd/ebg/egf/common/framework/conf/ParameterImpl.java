// Stand-in for the EBG framework's (kd.ebg.egf) bank-login parameter holder (key -> value).
package kd.ebg.egf.common.framework.conf;

import java.util.HashMap;
import java.util.Map;

public class ParameterImpl implements IParameter {

    private final Map<String, String> bankParameters = new HashMap<>();

    @Override
    public String getBankParameter(String key) {
        return bankParameters.get(key);
    }

    public void setBankParameter(String key, String value) {
        bankParameters.put(key, value);
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }
}
