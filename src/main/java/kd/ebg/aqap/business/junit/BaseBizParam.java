/*
 * Holds the currency parameters of a query in one shared instance, in a map keyed by the
 * BANK_CURRENCY and ISO_CURRENCY constants; values set by one caller remain visible to every later
 * caller until cleanParams runs.
 */
package kd.ebg.aqap.business.junit;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *  查询业务公共参数
 *
 *  保存的KEY 即 {@link #BANK_CURRENCY}   等常量
 *
 * </pre>
 */
public class BaseBizParam {

    private static BaseBizParam instance=new BaseBizParam();

    public static BaseBizParam getInstance(){
        return instance;
    }

    //银行币别
    public static String BANK_CURRENCY="bankCurrency";

    public static String ISO_CURRENCY="isoCurrency";

    /**
     * Each getter returns null for a key that has not been set since the last clear.
     */
    private Map<String,String> params=new HashMap<>(16);


    public String getBankCurrency() {
        return params.get(BANK_CURRENCY);
    }

    public void setBankCurrency(String bankCurrency) {
        params.put(BANK_CURRENCY,bankCurrency);
    }

    public String getIsoCurrency() {
        return params.get(ISO_CURRENCY);
    }

    public void setIsoCurrency(String isoCurrency) {
        params.put(ISO_CURRENCY,isoCurrency);
    }

    /**
     * 重置各项参数数据
     */
    public void cleanParams(){
        params.clear();
    }



}
