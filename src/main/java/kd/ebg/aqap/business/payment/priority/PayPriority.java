/*
 * Picks the payment implementation class for one payment by testing it against the bank version's
 * configured rule sets, and records the matched class name and the name of its query class. match
 * copies the payment's fields into this object through setPaymentInfo, loads the rule
 * configurations for the bank version, and tests each one's rules through PayRuleInfo.match, which
 * reads the copied fields back through the getters. Rule configurations and their rule lists are
 * memoized in two maps that persist across calls until release clears them, so one instance can
 * serve many payments.
 */
package kd.ebg.aqap.business.payment.priority;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PayPriority {

    private String bankVersionID;
    private String subBizType;
    private BigDecimal amount;
    private String currency;
    private String explanation;
    private String useCn;
    private boolean isIndividual;
    private boolean isSameBank;
    private boolean isMerge;

    private String Impl;
    private String queryPayImpl;

    /**
     * Keyed by bank version id; a stored null or empty result is reused too, so such a version is
     * not reloaded until release.
     */
    private Map<String, Map<Object, DynamicObject>> payRuleConfigTMap = new HashMap<>(16);
    /**
     * Keyed by rule configuration id; holds that configuration's parsed rule list.
     */
    private Map<Long, List<PayRuleInfo>> payRuleInfoMap = new HashMap<>(16);

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        setBankVersionID(paymentInfo.getBankVersionID());
        setSubBizType(paymentInfo.getSubBizType());
        setAmount(paymentInfo.getAmount());
        setCurrency(paymentInfo.getIsoCurrencyCode());
        setExplanation(paymentInfo.getExplanation());
        setUseCn(paymentInfo.getUseCN());
        setIndividual(paymentInfo.is2Individual());
        setSameBank(paymentInfo.is2SameBank());
        setMerge(paymentInfo.is2Merge());
        // Both results are reset so a previous payment's match cannot carry over; they stay empty
        // when nothing matches.
        setImpl("");
        setQueryPayImpl("");
    }

    public void release(){
        // Needed after rule configuration data changes, since match otherwise keeps serving the
        // cached copies.
        payRuleConfigTMap.clear();
        payRuleInfoMap.clear();
    }

    public void match(PaymentInfo paymentInfo) {

        this.setPaymentInfo(paymentInfo);

        String entity = "aqap_pay_rule_config";
        String properties = "id,number,group.number,name,enable,bd_interface.bank_code,bd_interface.class_name,sort_num,key,condition,value";
        // Only configurations whose group number equals the payment's bank version are loaded,
        // requested sorted by sort_num; the loop takes the first matching entry in the returned
        // map's iteration order.
        QFilter filter = QFilter.of("group.number=?", getBankVersionID());
        String orderBy = "sort_num asc";
        boolean isMatch = true;

        Map<Object, DynamicObject> payRuleConfigMap = null;

        if (payRuleConfigTMap.containsKey(getBankVersionID())) {
            payRuleConfigMap = payRuleConfigTMap.get(getBankVersionID());
        } else {
            payRuleConfigMap = BusinessDataServiceHelper.loadFromCache(entity, properties,
                filter.toArray(), orderBy);
            payRuleConfigTMap.put(getBankVersionID(), payRuleConfigMap);
        }

        // With no configuration for the version, Impl and queryPayImpl keep the empty strings set
        // by setPaymentInfo.
        if (payRuleConfigMap == null || payRuleConfigMap.size()<=0){
            return;
        }

        for (Map.Entry<Object, DynamicObject> entry : payRuleConfigMap.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            // Only the text value 1 counts as enabled; any other value skips the configuration.
            if (!"1".equalsIgnoreCase(dynamicObject.getString("enable"))) {
                continue;
            }

            Long id = dynamicObject.getLong("id");
            String className = dynamicObject.getString("bd_interface.class_name");

            // Impl is set before testing so the reflective load below can read it; when no
            // configuration matches, the last line resets it to empty.
            setImpl(className);

            List<PayRuleInfo> payRuleInfoList = getPayRuleByID(id,
                dynamicObject.getDynamicObjectCollection("aqap_pay_rule"));
            // Rules combine with AND: one failing rule rejects the configuration, and a
            // configuration with no rule rows matches every payment. Example: rules subBizType X;Y
            // and amount >= 1000 match a payment of subBizType Y for 1500 but not one for 500.
            isMatch = true;
            for (PayRuleInfo payRuleInfo : payRuleInfoList) {
                if (!payRuleInfo.match(this)) {
                    isMatch = false;
                    break;
                }
            }
            if (isMatch) {
                try {

                    // The matched class is instantiated only to ask for its default query class,
                    // which is resolved through the bank bundle for this bank version; an
                    // exception here, such as an unloadable class name, ends this attempt and the
                    // loop moves on to the next configuration.
                    AbstractPayImpl pay = (AbstractPayImpl) Class.forName(getImpl()).newInstance();
                    Class<?> queryPayImplClass = pay.defaultQueryClass();
                    if (Objects.nonNull(queryPayImplClass)) {
                        IQueryPay queryPayImpl = (IQueryPay) BankBundleManager.getInstance()
                            .getImplByClassName(getBankVersionID(), IQueryPay.class,
                                queryPayImplClass.getName());
                        if (queryPayImpl != null) {
                            setQueryPayImpl(((Object) queryPayImpl).getClass().getName());
                        }
                    }
                    return;
                } catch (Exception e) {

                }
            }
        }
        // Reached when no configuration matched or each matching one failed to load, so callers
        // see an empty Impl.
        setImpl("");
    }

    private List<PayRuleInfo> getPayRuleByID(Long id,
                                             DynamicObjectCollection dynamicObjectCollection) {
        // Rules are cached by configuration id on first use, so for a given id the collection
        // argument is read only once until release.
        if (payRuleInfoMap.containsKey(id)) {
            return payRuleInfoMap.get(id);
        }
        List<PayRuleInfo> payRuleInfoList = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String key = dynamicObject.getString("key");
            String condition = dynamicObject.getString("condition");
            String value = dynamicObject.getString("value");
            PayRuleInfo payRuleInfo = new PayRuleInfo(key, condition, value);
            payRuleInfoList.add(payRuleInfo);
        }
        payRuleInfoMap.put(id, payRuleInfoList);
        return payRuleInfoList;
    }

    public String getImpl() {
        return Impl;
    }

    public void setImpl(String impl) {
        Impl = impl;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getQueryPayImpl() {
        return queryPayImpl;
    }

    public void setQueryPayImpl(String queryPayImpl) {
        this.queryPayImpl = queryPayImpl;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public boolean isIndividual() {
        return isIndividual;
    }

    public void setIndividual(boolean individual) {
        isIndividual = individual;
    }

    public boolean isSameBank() {
        return isSameBank;
    }

    public void setSameBank(boolean sameBank) {
        isSameBank = sameBank;
    }

    public boolean isMerge() {
        return isMerge;
    }

    public void setMerge(boolean merge) {
        isMerge = merge;
    }
}
