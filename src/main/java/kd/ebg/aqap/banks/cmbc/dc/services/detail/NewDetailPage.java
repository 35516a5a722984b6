/*
 * Drives paging for the detail download by counting pages up from the one just read and stopping
 * once the rows fetched cover totalNum.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.detail;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细分页：下一页为当前页加一；已取的页数乘每页笔数不小于总笔数 totalNum（或响应无 totalNum）时为最后一页
 */
public class NewDetailPage {

    public static String getNextPageTag(String rsp, String page) {
        return String.valueOf(Integer.parseInt(page) + 1);
    }

    /**
     * With PAGE_SIZE 20 and nextPageTag "3", read is 40. A totalNum of 45 gives false, so one more
     * page is fetched; a totalNum of 40 gives true.
     */
    public static boolean isLastPage(String rsp, String nextPageTag) {
        Element xDataBody = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset()).getChild("xDataBody");
        String totalNum = xDataBody == null ? null : xDataBody.getChildTextTrim("totalNum");
        // A missing xDataBody or an empty totalNum counts as the last page, so paging stops
        // instead of looping.
        if (StringUtils.isEmpty(totalNum)) {
            return true;
        }
        long read = (Long.parseLong(nextPageTag) - 1) * NewDetailPacker.PAGE_SIZE;
        return read >= Long.parseLong(totalNum);
    }
}
