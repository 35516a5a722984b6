/*
 * Checks how PayRuleInfo matches a PayPriority by key, operator and value. Amounts compare by
 * numeric value, text and list conditions ignore case, and missing data or an unknown key does not
 * satisfy a positive condition.
 */
package kd.ebg.aqap.business.payment.priority;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class PayRuleInfoTest {

    /**
     * Builds a personal CNY payment whose use text is empty, so the null operator can be tested
     * against it.
     */
    private static PayPriority payment(String subBizType, String amount, String explanation) {
        PayPriority p = new PayPriority();
        p.setSubBizType(subBizType);
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setExplanation(explanation);
        p.setUseCn("");
        p.setIndividual(true);
        return p;
    }

    @Test
    public void amountConditionsCompareNumerically() {
        PayPriority p = payment("pay", "1000.00", "rent");
        assertTrue(new PayRuleInfo("amount", ">=", "1000").match(p));
        // 1000.00 equals 1000 although the scales differ, so the comparison is numeric rather than
        // textual.
        assertTrue(new PayRuleInfo("amount", "=", "1000").match(p));
        assertFalse(new PayRuleInfo("amount", ">", "1000").match(p));
        assertTrue(new PayRuleInfo("amount", "<", "1000.01").match(p));
        assertFalse(new PayRuleInfo("amount", "<=", "999.99").match(p));
    }

    @Test
    public void textListAndFlagConditions() {
        PayPriority p = payment("salary", "5", "May rent");
        // The value for in is a semicolon-separated list, and SALARY matches salary.
        assertTrue(new PayRuleInfo("subBizType", "in", "pay;SALARY").match(p));
        assertFalse(new PayRuleInfo("subBizType", "in", "pay;allocation").match(p));
        assertTrue(new PayRuleInfo("explanation", "like", "rent").match(p));
        assertFalse(new PayRuleInfo("explanation", "not like", "rent").match(p));
        PayPriority noExplanation = payment("pay", "5", null);
        // When the explanation is missing, like fails and not like succeeds.
        assertFalse(new PayRuleInfo("explanation", "like", "rent").match(noExplanation));
        assertTrue(new PayRuleInfo("explanation", "not like", "rent").match(noExplanation));
        assertTrue(new PayRuleInfo("useCn", "null", "").match(p));
        assertTrue(new PayRuleInfo("currency", "=", "cny").match(p));
        assertTrue(new PayRuleInfo("individual", "=", "true").match(p));
        // sameBank is never set on this payment, so it does not match true.
        assertFalse(new PayRuleInfo("sameBank", "=", "true").match(p));
        assertFalse(new PayRuleInfo("unknownKey", "=", "x").match(p));
    }
}
