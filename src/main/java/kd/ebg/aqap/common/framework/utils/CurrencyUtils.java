/*
 * Checks ISO currency codes against the list from BankAcntOpService and converts between ISO codes
 * and a bank version's own codes using aqap_bank_currency. The one-argument converters take the
 * bank version from the current EBContext and return the input unchanged when there is no context;
 * the three-argument ones query through find. A missing version, value or row also leaves the code
 * unchanged.
 */
package kd.ebg.aqap.common.framework.utils;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.services.BankAcntOpService;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 币别：ISO 币别校验，ISO 币别与银行币别代码互转。
 * 银行币别代码登记在银行版本的币别（实体 aqap_bank_currency：number 为 ISO 币别，bank_currency 为银行代码），未登记代码时两者相同
 */
public class CurrencyUtils {

    private static final String ENTITY_BANK_CURRENCY = "aqap_bank_currency";

    public static boolean isISOCurrency(String currency) {
        // The code is trimmed and upper-cased with the English locale before the lookup, so " usd
        // " passes when USD is listed, and locale-specific case rules are avoided.
        return !StringUtils.isEmpty(currency)
                && BankAcntOpService.getInstance().getEbCurrencies().contains(currency.trim().toUpperCase(Locale.ENGLISH));
    }

    public static void checkIsoCurrency(String currency) {
        if (!isISOCurrency(currency)) {
            // Failure raises a pre-check exception with a localized message naming the rejected
            // value.
            throw EBExceiptionUtil.preCheckException(String.format(
                    ResManager.loadKDString("%s不是银企支持的标准币别", "CurrencyUtils_0", "ebg-aqap-common"), currency));
        }
    }

    /** 按当前上下文的银行版本转换 */
    public static String convert2Bank(String isoCurrency) {
        EBContext context = EBContext.getContext();
        return context == null ? isoCurrency : convert2Bank(isoCurrency, context.getBankVersionID(), context.getCustomID());
    }

    public static String convert2Bank(String isoCurrency, String bankVersionID, String customID) {
        DynamicObject row = find(bankVersionID, "number", isoCurrency);
        String bankCurrency = row == null ? null : row.getString("bank_currency");
        // An empty bank_currency on the row means the bank uses the ISO code itself, so the input
        // is returned.
        return StringUtils.isEmpty(bankCurrency) ? isoCurrency : bankCurrency;
    }

    /** 按当前上下文的银行版本转换 */
    public static String convert2Iso(String bankCurrency) {
        EBContext context = EBContext.getContext();
        return context == null ? bankCurrency : convert2Iso(bankCurrency, context.getBankVersionID(), context.getCustomID());
    }

    public static String convert2Iso(String bankCurrency, String bankVersionID, String customID) {
        // The reverse lookup matches on bank_currency and returns the row's ISO number; with no
        // row, the bank code is returned unchanged.
        DynamicObject row = find(bankVersionID, "bank_currency", bankCurrency);
        return row == null ? bankCurrency : row.getString("number");
    }

    private static DynamicObject find(String bankVersionID, String field, String value) {
        // An empty bank version or value gives null without querying, so both converters fall back
        // to their input.
        if (StringUtils.isEmpty(bankVersionID) || StringUtils.isEmpty(value)) {
            return null;
        }
        // field is concatenated into the filter text; only the two fixed column names used in this
        // class are passed in.
        QFilter filter = QFilter.of("bank_version.number=? and " + field + "=?", bankVersionID, value);
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_BANK_CURRENCY, "number,bank_currency", filter.toArray());
        // When several rows match, the first returned is used.
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }
}
