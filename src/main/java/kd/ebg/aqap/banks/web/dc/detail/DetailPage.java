/*
 * Pages through detail files one calendar day per page. The page tag is the day in yyyyMMdd form,
 * starting at the request's start date and moving forward one day per page.
 */
package kd.ebg.aqap.banks.web.dc.detail;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;

/**
 * 明细分页：银行每天一个明细文件（<AREACODE>_accout_<yyyyMMdd>.txt），页标记即文件的日期，从起始日期逐日取到截止日期
 */
public class DetailPage {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private DetailPage() {
    }

    public static String getFirstPageTag(BankDetailRequest request) {
        return request.getStartDate().format(DAY);
    }

    public static String getNextPageTag(String pageTag) {
        return LocalDate.parse(pageTag, DAY).plusDays(1).format(DAY);
    }

    public static boolean isLastPage(BankDetailRequest request, String pageTag) {
        // A tag on or after the end date is the last page. With the end date one day after the
        // start, the first tag is not last, and the next tag equals the end date and is. A start
        // on or after the end date gives a single page.
        return !LocalDate.parse(pageTag, DAY).isBefore(request.getEndDate());
    }
}
