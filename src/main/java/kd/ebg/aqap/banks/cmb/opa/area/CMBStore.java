/*
 * Loads the bank's area table and card-prefix table from one workbook and answers lookups against
 * them. Free-text addresses are matched to areas, bank names are matched to areas by branch name,
 * and account numbers are matched to card rules. The constructor fills the static area arrays and
 * the instance card array, so no lookup works before getInstance or the constructor has run. match
 * chains matchAll with a province-capital fallback, and getAreaCodeAndCnap wraps match. Every
 * search is substring-based and returns the first hit, so array order decides between rows that
 * both match.
 */
package kd.ebg.aqap.banks.cmb.opa.area;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.aqap.common.framework.utils.XlsUtlis;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CMBStore implements ISyncAccount {
    /**
     * Both tables come from this workbook; their sheet names are read from properties.
     */
    public final static String fileName = "cmbareacode.xls";
    /**
     * Area sheet columns, in order: code, city, province, city keyword, province keyword, branch
     * bank, branch bank code.
     */
    public final static String[] areaRowNameArray = new String[]{"an", "bn", "cn", "dn", "en", "fn", "gn"};
    /**
     * Card sheet columns, in order: account number length, account prefix, opening-area address.
     */
    public final static String[] cardRowNameArray = new String[]{"an", "bn", "cn"};

    /**
     * Static, so every construction replaces the areas seen by all CMBStore objects. The
     * constructor sorts it with CMBAreaComparator after loading.
     */
    private static CMBArea[] areas;
    /**
     * Holds only rows that have a province keyword, in spreadsheet order, because they are
     * collected before areas is sorted.
     */
    private static CMBArea[] provincialCapitals;
    private CardHandle[] cardsHandles;
    public static volatile CMBStore instance;

    /**
     * Double-checked locking on the volatile field builds the shared store once. The public
     * constructor can still be called directly, and doing so reloads the static arrays.
     */
    public static CMBStore getInstance() {
        if (null == instance) {
            synchronized (CMBStore.class) {
                if (null == instance) {
                    instance = new CMBStore();
                }
            }
        }
        return instance;
    }

    public CardHandle[] getCardTypes() {
        return cardsHandles;
    }

    public CMBStore() {
        List<CMBArea> provincialCapitalList = new ArrayList<CMBArea>(16);
        try {
            String sheetName = PropertiesConstants.getValue("CMB_AREA_TABLE");
            List<Map<String, String>> resultList = XlsUtlis.analysisXlsFile(fileName, areaRowNameArray, sheetName, true);
            int n = resultList.size();
            areas = new CMBArea[n];
            for (int i = 0; i < areas.length; i++) {
                Map<String, String> map = resultList.get(i);
                String an = map.get("an");
                String bn = map.get("bn");
                String cn = map.get("cn");
                String dn = map.get("dn");
                String en = map.get("en");
                String fn = map.get("fn");
                String gn = map.get("gn");

                String code = StringUtils.trim(an);
                String city = StringUtils.trim(bn);
                String province = StringUtils.trim(cn);
                String cityKeyword = StringUtils.trim(dn);
                String provinceKeyword = StringUtils.trim(en);
                // Example: province keyword P and city keyword C give "P,C"; with no province
                // keyword the row is searched by C alone.
                String keywords = "";
                if (!StringUtils.isEmpty(provinceKeyword)) {
                    keywords = provinceKeyword + "," + cityKeyword;
                } else {
                    keywords = cityKeyword;
                }
                String branchBank = StringUtils.trim(fn);
                String branchBankCode = StringUtils.trim(gn);

                areas[i] = new CMBArea(code, city, province, cityKeyword, provinceKeyword, keywords, branchBank,
                        branchBankCode);
                // The same object goes into both arrays, so a setter call on it shows in both.
                if (!StringUtils.isEmpty(provinceKeyword)) {
                    provincialCapitalList.add(areas[i]);
                }
            }
        } catch (Exception t) {
            // A failure while reading or building area rows is wrapped as a service exception, and
            // the card sheet is then never loaded.
            throw EBExceiptionUtil.serviceException(t);
        }
        provincialCapitals = provincialCapitalList.toArray(new CMBArea[0]);

        try {
            String sheetName = PropertiesConstants.getValue("CMB_ACC_TABLE");
            List<Map<String, String>> resultList = XlsUtlis.analysisXlsFile(fileName, cardRowNameArray, sheetName,
                    true);
            int n = resultList.size();
            cardsHandles = new CardHandle[n];
            for (int i = 0; i < cardsHandles.length; i++) {
                Map<String, String> map = resultList.get(i);
                String an = map.get("an");
                String bn = map.get("bn");
                String cn = map.get("cn");

                // A non-numeric length cell makes parseInt throw. The Throwable catch below wraps
                // that and aborts construction.
                int accNoLen = Integer.parseInt(an);
                String accNoPrefix = StringUtils.trim(bn);
                String address = StringUtils.trim(cn);
                cardsHandles[i] = new CardHandle(accNoLen, accNoPrefix, address);
            }
        } catch (Throwable t) {
            throw EBExceiptionUtil.serviceException(t);
        }

        // The sort runs after provincialCapitals is built, so only areas takes the comparator's
        // order, and matchCity and matchAll return the first hit in that order.
        Arrays.sort(areas, new CMBAreaComparator());
    }

    /**
     * Returns the first area whose city keyword contains address. An empty address matches the
     * first area, because indexOf of an empty string is 0.
     */
    public CMBArea matchCity(String address) {
        for (int i = 0; i < areas.length; i++) {
            if (-1 != areas[i].getCityKeyword().indexOf(address)) {
                return areas[i];
            }
        }
        return null;
    }

    /**
     * Searches only the province-keyword rows, in spreadsheet order, for a province keyword
     * containing address.
     */
    public CMBArea matchProvince(String address) {
        for (int i = 0; i < provincialCapitals.length; i++) {
            if (-1 != provincialCapitals[i].getProvinceKeyword().indexOf(address)) {
                return provincialCapitals[i];
            }
        }
        return null;
    }

    /**
     * Tries three passes in turn and returns the first hit; null or empty input returns null
     * before any pass runs.
     */
    public CMBArea matchAll(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        // Pass one: the city keyword and the address contain one another in either direction.
        for (int i = 0; i < areas.length; i++) {
            if (-1 != areas[i].getCityKeyword().indexOf(address) || -1 != address.indexOf(areas[i].getCityKeyword())) {
                return areas[i];
            }
        }
        // Pass two: any comma-separated keyword of a row, province or city, contains or is
        // contained in the address.
        for (int i = 0; i < areas.length; i++) {
            String[] keyWordsArr = areas[i].getKeywords().split(",");
            for (String keyWords : keyWordsArr) {
                if (null != address && (-1 != address.indexOf(keyWords) || -1 != keyWords.indexOf(address))) {
                    return areas[i];
                }
            }
        }
        // Pass three splits the address itself on commas and tries segments from last to first.
        // Example: for "A,B", B is checked against every row's keywords before A is.
        String[] keyWordsArr = address.split(",");
        for (int i = keyWordsArr.length - 1; i >= 0; i--) {
            for (int j = 0; j < areas.length; j++) {
                if (areas[j].getKeywords().contains(keyWordsArr[i])) {
                    return areas[j];
                }
            }
        }
        return null;
    }

    /**
     * When the matched row has an empty branch code, its province name is looked up among the
     * province-keyword rows instead. Null is returned if nothing matches or the final row's code
     * is null.
     */
    public CMBArea match(String address) {
        CMBArea cmbArea = matchAll(address);
        if (cmbArea != null && StringUtils.isEmpty(cmbArea.getBranchBankCode())) {
            address = cmbArea.getProvince();
            cmbArea = matchProvince(address);
        }
        if (cmbArea != null && cmbArea.getBranchBankCode() != null) {
            return cmbArea;
        }
        return null;
    }

    /**
     * Finds the province-keyword row for the area's province; throws NullPointerException if area
     * is null.
     */
    public CMBArea getProvincialCapital(CMBArea area) {
        return matchProvince(area.getProvince());
    }

    /**
     * Returns the first card rule, in sheet order, whose length and prefix fit. An empty accNo
     * throws from CardHandle.match.
     */
    public CardHandle matchCard(String accNo) {
        for (int i = 0, n = cardsHandles.length; i < n; i++) {
            if (cardsHandles[i].match(accNo)) {
                return cardsHandles[i];
            }
        }
        return null;
    }

    /**
     * Matches an area by finding its branch bank name inside the payee bank name, after dropping
     * everything from the first BRANCH marker onward.
     */
    public CMBArea matchBranchBank(String incomeBankName) {
        int index = incomeBankName.indexOf(PropertiesConstants.getValue("BRANCH"));
        if (-1 != index) {
            incomeBankName = incomeBankName.substring(0, index);
        }
        for (int i = 0; i < areas.length; i++) {
            String branchBankName = areas[i].getBranchBank();
            if (!StringUtils.isEmpty(branchBankName)) {
                int keyWordPiont = incomeBankName.indexOf(branchBankName);
                if (-1 != keyWordPiont) {
                    // keyWordPiont now points at the character just after the found branch name.
                    keyWordPiont += branchBankName.length();
                    if (incomeBankName.length() > keyWordPiont) {
                        String nextKeyWord = incomeBankName.substring(keyWordPiont, keyWordPiont + 1);
                        // A ROAD or STREET word right after the name means the name is part of a
                        // street address, so this row is skipped.
                        if (PropertiesConstants.getValue("ROAD").equalsIgnoreCase(nextKeyWord)
                                || PropertiesConstants.getValue("STREET").equalsIgnoreCase(nextKeyWord)) {
                            continue;
                        }
                        // The same check is made one character further on, which covers a single
                        // character between the name and the ROAD or STREET word.
                        if (incomeBankName.length() > keyWordPiont + 2) {
                            nextKeyWord = incomeBankName.substring(keyWordPiont + 1, keyWordPiont + 2);
                            if (PropertiesConstants.getValue("ROAD").equalsIgnoreCase(nextKeyWord)
                                    || PropertiesConstants.getValue("STREET").equalsIgnoreCase(nextKeyWord)) {
                                continue;
                            }
                        }
                    }
                    // Reached when the name ends the string or is followed by other text.
                    return areas[i];
                }
            }
        }
        return null;
    }

    /**
     * Both keys always exist. Each holds the matched row's branch bank code, or an empty string
     * when match finds nothing.
     */
    public Map<String, String> getAreaCodeAndCnap(String bankCity) {
        Map<String, String> result = new HashMap<String, String>(16);
        CMBArea area = match(bankCity);
        if (area != null) {
            result.put("AREACODE", area.getBranchBankCode());
            result.put("CNAP", area.getBranchBankCode());
        } else {
            result.put("AREACODE", "");
            result.put("CNAP", "");
        }
        return result;
    }

    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("同步银行账号","CMBStore_5","ebg-aqap-banks-cmb-opa");
    }

    /**
     * Returns null for every request; together with match returning true, this class does no
     * account-sync work of its own.
     */
    public EBBankResponse doBiz(BankRequest request) {
        return null;
    }

    @Override
    public boolean match(BankRequest bankRequest) {
        return true;
    }
}
