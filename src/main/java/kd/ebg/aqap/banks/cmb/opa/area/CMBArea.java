/*
 * Holds one row of the bank's area table: an area code with its city and province, the keywords
 * used to find the row in free-text addresses, and a branch bank name with its code. CMBStore
 * builds these from a spreadsheet and searches them by the keyword fields. Its getAreaCodeAndCnap
 * method returns the branch bank code under both of its result keys.
 */
package kd.ebg.aqap.banks.cmb.opa.area;

import kd.bos.dataentity.resource.ResManager;

public class CMBArea {

    private String areaCode;
    private String city;
    private String province;

    private String cityKeyword;
    private String provinceKeyword;
    /**
     * Comma-joined search keys. CMBStore sets this to the province keyword followed by the city
     * keyword when a province keyword exists, otherwise to the city keyword alone.
     * CMBStore.matchAll splits it on commas.
     */
    private String keywords;
    private String branchBank;
    /**
     * Whether this is empty decides, in CMBStore.match, whether a lookup falls back to the
     * province's capital row.
     */
    private String branchBankCode;

    public CMBArea(String areaCode, String city, String province,
                   String cityKeyword, String provinceKeyword, String keywords, String branchBank, String branchBankCode) {
        this.areaCode = areaCode;
        this.city = city;
        this.province = province;
        this.cityKeyword = cityKeyword;
        this.provinceKeyword = provinceKeyword;
        this.keywords = keywords;
        this.branchBank = branchBank;
        this.branchBankCode = branchBankCode;
    }

    public String getCityKeyword() {
        return cityKeyword;
    }

    public void setCityKeyword(String cityKeyword) {
        this.cityKeyword = cityKeyword;
    }

    public String getProvinceKeyword() {
        return provinceKeyword;
    }

    public void setProvinceKeyword(String provinceKeyword) {
        this.provinceKeyword = provinceKeyword;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getKeywords() {
        return keywords;
    }

    /**
     * Takes a ready-joined string. Nothing rebuilds keywords when the city or province keyword
     * setters are called, so changing those leaves this value as it was.
     */
    public void setKeywords(String keyword) {
        this.keywords = keyword;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBranchBank() {
        return branchBank;
    }

    public void setBranchBank(String branchBank) {
        this.branchBank = branchBank;
    }

    public String getBranchBankCode() {
        return branchBankCode;
    }

    public void setBranchBankCode(String branchBankCode) {
        this.branchBankCode = branchBankCode;
    }

    @Override
    public String toString() {
        // Each label is loaded from the localized resource bundle by key and passed to
        // String.format with one field value. The pieces follow the area code inside corner
        // brackets.
        String sb = "【"
                + areaCode + ':'
                + String.format(ResManager.loadKDString("关键字=","CMBArea_0","ebg-aqap-banks-cmb-opa"),keywords) + ','
                + String.format(ResManager.loadKDString("省市代码=","CMBArea_1","ebg-aqap-banks-cmb-opa"), areaCode)+ ','
                + String.format(ResManager.loadKDString("省份=","CMBArea_2","ebg-aqap-banks-cmb-opa"), province) + ','
                + String.format(ResManager.loadKDString("城市=","CMBArea_3","ebg-aqap-banks-cmb-opa"), city) + ','

                + String.format(ResManager.loadKDString("联行号（地区码）=","CMBArea_4","ebg-aqap-banks-cmb-opa"), branchBankCode)
                + "】";
        return sb;
    }

}
