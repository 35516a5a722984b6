/*
 * Describes one card rule from the card sheet: account numbers of a given length and prefix belong
 * to an opening-area address. CMBStore.matchCard tests these rules in sheet order through match.
 * getCMBArea turns the address into an area through the shared store's city search.
 */
package kd.ebg.aqap.banks.cmb.opa.area;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CardHandle {

    private int accNoLen;
    private String accNoPrefix;
    protected String address;

    public CardHandle(int accNoLen, String accNoPrefix, String address) {
        this.accNoLen = accNoLen;
        this.accNoPrefix = accNoPrefix;
        this.address = address;
    }

    /**
     * Throws rather than returning false for null or empty input. Otherwise both the exact length
     * and the prefix must agree; for example, length 3 with prefix "12" accepts "123" but rejects
     * "1234" and "213".
     */
    public boolean match(String accNo) {
        if (StringUtils.isEmpty(accNo)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账号不能为空","CardHandle_0","ebg-aqap-banks-cmb-opa"));
        }
        return (accNoLen == accNo.length()) && accNo.startsWith(accNoPrefix);
    }

    /**
     * Goes through getInstance, so the first call may load the workbook. Returns null when no city
     * keyword contains address.
     */
    public CMBArea getCMBArea() {
        return CMBStore.getInstance().matchCity(address);
    }

    @Override
    public String toString() {
        String sb = super.toString() +
                "\r\n【"
                + String.format(
                ResManager.loadKDString("卡号长度%s","CardHandle_4","ebg-aqap-banks-cmb-opa"),
                accNoLen) + ";"
                + String.format(ResManager.loadKDString("卡号前缀=%s;","CardHandle_5","ebg-aqap-banks-cmb-opa"),accNoPrefix)
                + String.format(ResManager.loadKDString("开户地区=%s","CardHandle_6","ebg-aqap-banks-cmb-opa"),address);
        return sb;
    }
}
