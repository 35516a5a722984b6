/*
 * Decides whether an account number is treated as an inner account, using two repositories that
 * are looked up from the Spring context once, when the class loads. An account counts as inner
 * unless it cannot be found as enabled or its login configuration explicitly marks it outer.
 */
package kd.ebg.aqap.banks.itbjfcl.dc.services.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.banks.itbjfcl.dc.ITBJFCLMetaDataImpl;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;

public class Helper {
    public static BankAcntRepository bankAcntRepository;
    static {
        // Looked up in a static initializer, so the Spring context must already be available the
        // first time this class is touched.
        bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
    }
    public static BankLoginConfigRepository bankLoginConfigRepository;
    static {
        bankLoginConfigRepository = SpringContextUtil.getBean(BankLoginConfigRepository.class);
    }

    /**
     * An unknown or disabled number gives false. A found account gives true when it has no
     * acc_type_select configuration or when the configured value is anything other than
     * "outerAcnt" (compared ignoring case). It gives false when the value is "outerAcnt".
     */
    public static boolean isInnerAcnt(String acnt) {
        boolean isInnerAcnt = true;
        BankAcnt bankAcnt = bankAcntRepository.findEnableByAccNo(acnt);
        if (bankAcnt == null) {
            isInnerAcnt = false;
        }
        else{
            String bankLoginId = bankAcnt.getBankLoginId();
            DynamicObject dynamicObject = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLoginId, bankAcnt.getCustomID(), ITBJFCLMetaDataImpl.acc_type_select);
            if (dynamicObject != null) {
                String bank_config_value = dynamicObject.getString("bank_config_value");
                if ("outerAcnt".equalsIgnoreCase(bank_config_value)) {
                    isInnerAcnt = false;
                }
            }
        }

        return isInnerAcnt;
    }
}
