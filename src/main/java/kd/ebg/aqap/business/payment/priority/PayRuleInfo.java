/*
 * Holds one rule made of a key, a condition and a value, and tests it against the fields a
 * PayPriority copied from a payment. Keys are compared ignoring case, and an unknown key, or an
 * unknown amount condition, yields false.
 */
package kd.ebg.aqap.business.payment.priority;

import java.math.BigDecimal;

import kd.ebg.egf.common.utils.string.StringUtils;

public class PayRuleInfo {

    private String key;

    private String condition;

    private String value;

    public PayRuleInfo(String key, String condition, String value) {
        this.key = key;
        this.condition = condition;
        this.value = value;
    }

    public boolean match(PayPriority payPriority) {
        // The value lists allowed types separated by semicolons: value A;B matches subBizType b,
        // and a miss falls through to the final false.
        if ("subBizType".equalsIgnoreCase(key)) {
            for (String subT : value.split(";")) {
                if (subT.equalsIgnoreCase(payPriority.getSubBizType())) {
                    return true;
                }
            }
        } else if ("amount".equalsIgnoreCase(key)) {
            // The value must be a decimal string; compareTo ignores scale, so value 1000 with
            // condition >= matches an amount of 1000.00.
            BigDecimal temp = new BigDecimal(value);
            if ("=".equalsIgnoreCase(condition)) {
                return payPriority.getAmount().compareTo(temp) == 0;
            } else if (">=".equalsIgnoreCase(condition)) {
                return payPriority.getAmount().compareTo(temp) >= 0;
            } else if (">".equalsIgnoreCase(condition)) {
                return payPriority.getAmount().compareTo(temp) > 0;
            } else if ("<=".equalsIgnoreCase(condition)) {
                return payPriority.getAmount().compareTo(temp) <= 0;
            } else if ("<".equalsIgnoreCase(condition)) {
                return payPriority.getAmount().compareTo(temp) < 0;
            }
        } else if ("currency".equalsIgnoreCase(key)) {

            return payPriority.getCurrency().equalsIgnoreCase(value);
        } else if ("explanation".equalsIgnoreCase(key) || "useCn".equalsIgnoreCase(key)) {
            String temp = payPriority.getExplanation();
            if ("useCn".equalsIgnoreCase(key)) {
                temp = payPriority.getUseCn();
            }
            // like and not like are case-sensitive substring tests; when no known condition is
            // given, the field must equal the value ignoring case.
            if ("like".equalsIgnoreCase(condition)) {
                return temp != null && temp.indexOf(value) >= 0;
            } else if ("not like".equalsIgnoreCase(condition)) {
                return temp == null || temp.indexOf(value) < 0;
            } else if ("null".equalsIgnoreCase(condition)) {
                return StringUtils.isEmpty(temp);
            } else if ("not null".equalsIgnoreCase(condition)) {
                return StringUtils.isNotEmpty(temp);
            }
            return temp.equalsIgnoreCase(value);
        } else if ("individual".equalsIgnoreCase(key)) {
            // parseBoolean yields true only for the text true in any case, so any other value
            // means the flag must be false for the rule to match.
            return payPriority.isIndividual() == Boolean.parseBoolean(value);
        } else if ("sameBank".equalsIgnoreCase(key)) {
            return payPriority.isSameBank() == Boolean.parseBoolean(value);
        } else if ("merge".equalsIgnoreCase(key)) {
            return payPriority.isMerge() == Boolean.parseBoolean(value);
        }

        return false;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
