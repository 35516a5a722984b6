/*
 * Comparator for sorting CMBArea lists before they are matched against addresses.
 */
package kd.ebg.aqap.banks.cmb.opa.area;

import java.util.Comparator;

/**
 * 地区排序：城市关键字长的在前（匹配地址时先命中更具体的地区），同长按地区代码
 */
public class CMBAreaComparator implements Comparator<CMBArea> {

    @Override
    public int compare(CMBArea a, CMBArea b) {
        int byLength = Integer.compare(length(b.getCityKeyword()), length(a.getCityKeyword()));
        // Ties compare area codes as text, so 100 sorts before 20, and a null code becomes the
        // text null.
        return byLength != 0 ? byLength : String.valueOf(a.getAreaCode()).compareTo(String.valueOf(b.getAreaCode()));
    }

    private static int length(String keyword) {
        return keyword == null ? 0 : keyword.length();
    }
}
