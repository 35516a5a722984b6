/*
 * Defines this bank channel's settings: four per-account payer values (BIC SWIFT code, bank city,
 * company name and street, all in English) and one global payment-status timeout in hours.
 * getAllPropertyConfigItems hands all five items, plus the base class's additional items, to the
 * framework. The static getters read each per-account value by account number. isPayStateTimeout
 * builds on getPayStateTimeout, so an unset, non-numeric or non-positive timeout turns the check
 * off.
 */
package kd.ebg.aqap.banks.uobsg.dc;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Fixed to true for every instance of this config.
     */
    public boolean isForeignBank(){
        return true;
    }

    /**
     * isAccNo(true) marks the item as set per account, which is why getBicCode reads it with
     * getCurrentValueWithObjectID(accNo) rather than getCurrentValue.
     */
    public static final PropertyConfigItem UOBSG_DC_BICCODE = PropertyConfigItem.builder()
            .key("UOBSG_DC_BICCODE")
            .mlName(new MultiLangEnumBridge("付款银行BIC SWIFT CODE", "BankBusinessConfig_0", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款银行BIC SWIFT CODE", "BankBusinessConfig_0", "ebg-aqap-banks-citi-dc")
            ))
            .isAccNo(true).build();


    public static final PropertyConfigItem UOBSG_DC_BANKCITY = PropertyConfigItem.builder()
            .key("UOBSG_DC_BANKCITY")
            .mlName(new MultiLangEnumBridge("付款银行城市（英文）", "BankBusinessConfig_1", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款银行城市（英文）", "BankBusinessConfig_1", "ebg-aqap-banks-citi-dc")
            ))
            .isAccNo(true).build();

    public static final PropertyConfigItem UOBSG_DC_PAY_COMPANY_ACNT = PropertyConfigItem.builder()
            .key("UOBSG_DC_PAY_COMPANY_ACNT")
            .mlName(new MultiLangEnumBridge("付款公司名称（英文）", "BankBusinessConfig_2", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款公司名称（英文）", "BankBusinessConfig_2", "ebg-aqap-banks-citi-dc")
            ))
            .isAccNo(true).build();

    public static final PropertyConfigItem UOBSG_DC_PAY_COMPANY_STREET_ACNT = PropertyConfigItem.builder()
            .key("UOBSG_DC_PAY_COMPANY_STREET_ACNT")
            .mlName(new MultiLangEnumBridge("付款公司街道名称（英文）", "BankBusinessConfig_3", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款公司街道名称（英文）", "BankBusinessConfig_3", "ebg-aqap-banks-citi-dc")
            ))
            .isAccNo(true).build();

    /**
     * Unlike the other items this one is private and has no isAccNo flag, so it is one global
     * value that callers reach only through getPayStateTimeout and isPayStateTimeout. Its
     * description says the value is a number of hours above 0 and that leaving it unset keeps the
     * transaction status unchanged.
     */
    private static final PropertyConfigItem UOBSG_DC_PAY_STATE_TIMEOUT = PropertyConfigItem.builder().key("UOBSG_DC_PAY_STATE_TIMEOUT")
            .mlName(new MultiLangEnumBridge("付款状态超时时间", "BankBusinessConfig_7", "ebg-aqap-banks-citi-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款提交超过配置的时间未得到银行响应，将付款状态置为交易未确认。配置大于0的数字，单位：小时。不设置则不修改交易状态。",
                            "BankBusinessConfig_8", "ebg-aqap-banks-citi-dc")
            )).build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems(){
        // Lists.newArrayList builds a new mutable list on each call, so the addAll below never
        // changes a shared list.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                UOBSG_DC_BICCODE, UOBSG_DC_BANKCITY, UOBSG_DC_PAY_COMPANY_ACNT, UOBSG_DC_PAY_COMPANY_STREET_ACNT, UOBSG_DC_PAY_STATE_TIMEOUT
        );
        propertyConfigItems.addAll(super.getBankAddtionalPropertyConfigItems(false, false, false));
        return propertyConfigItems;
    }

    public static String getBicCode(String accNo) {
        return UOBSG_DC_BICCODE.getCurrentValueWithObjectID(accNo);
    }

    public static String getBankCity(String accNo) {
        return UOBSG_DC_BANKCITY.getCurrentValueWithObjectID(accNo);
    }

    public static String getPayCompany(String accNo) {
        return UOBSG_DC_PAY_COMPANY_ACNT.getCurrentValueWithObjectID(accNo);
    }

    public static String getPayCompanyStreet(String accNo) {
        return UOBSG_DC_PAY_COMPANY_STREET_ACNT.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns 0 for null, empty, non-integer or non-positive text and the parsed value otherwise.
     * For example "6" gives 6, while "-2" gives 0, and "2.5" or "abc" throw NumberFormatException,
     * which is swallowed so they also give 0.
     */
    public static int getPayStateTimeout() {
        String timeOut = UOBSG_DC_PAY_STATE_TIMEOUT.getCurrentValue();
        int timeout = 0;
        if (null != timeOut && timeOut.length() > 0) {
            try {
                if (Integer.parseInt(timeOut) > 0) {
                    timeout = Integer.parseInt(timeOut);
                }
            } catch (NumberFormatException ignored){

            }

        }
        return timeout;
    }

    /**
     * With a timeout of 6 and a submit time of 10:00, the deadline is 16:00, and the result is
     * true only once now is strictly after 16:00. A disabled timeout returns false before
     * submitSuccessTime is touched. With a positive timeout, a null submit time throws
     * NullPointerException at plus.
     */
    public static boolean isPayStateTimeout(LocalDateTime submitSuccessTime) {
        int payStateTimeout = getPayStateTimeout();
        if (payStateTimeout <= 0) {
            return false;
        }
        LocalDateTime deadlineTime = submitSuccessTime.plus(payStateTimeout, ChronoUnit.HOURS);
        return deadlineTime.isBefore(LocalDateTime.now());
    }
}
