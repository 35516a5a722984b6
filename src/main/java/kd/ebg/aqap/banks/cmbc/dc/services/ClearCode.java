/*
 * Looks up the clearing bank number for a payment's receiving bank name through the settlement
 * bank keyword repository, with one shared instance serving all callers.
 */
package kd.ebg.aqap.banks.cmbc.dc.services;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.SettBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 超级网银清算行：按收款行名在清算行管理中匹配清算行行号，返回"行号@_行名"，未维护时为空
 */
public class ClearCode {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ClearCode.class);

    private static final ClearCode INSTANCE = new ClearCode();

    public static ClearCode instance() {
        return INSTANCE;
    }

    public String getBackConpAndName(PaymentInfo paymentInfo) {
        String bankName = paymentInfo.getIncomeBankName();
        // A blank bank name or no match gives an empty string, never null. A match with number 123
        // and name X Bank gives 123@_X Bank.
        if (StringUtils.isEmpty(bankName)) {
            return "";
        }
        // The repository bean is fetched from the Spring context on every call.
        SettBankKeyWordsRepository repository = (SettBankKeyWordsRepository) SpringContextUtil.getBean(SettBankKeyWordsRepository.class);
        String clearBankNo = repository.matchBankNoByKey(bankName);
        if (StringUtils.isEmpty(clearBankNo)) {
            return "";
        }
        logger.info("收款行" + bankName + "匹配到清算行行号" + clearBankNo);
        return clearBankNo + "@_" + bankName;
    }
}
