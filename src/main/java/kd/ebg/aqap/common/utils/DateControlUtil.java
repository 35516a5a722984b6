/*
 * Converts dates between the platform's yyyy-MM-dd text and the front machine's yyyyMMdd text.
 */
package kd.ebg.aqap.common.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.front.api.boot.utils.StringUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class DateControlUtil {

    /**
     * 把日期参数转为前置机的日期时间格式
     * yyyyMMdd
     */
    public static String format2yyyyMMdd(String dateStr) {
        // Only strips every hyphen, e.g. "2023-07-03" becomes "20230703"; the rest of the text is
        // not checked.
        return dateStr.replace("-", "");
    }

    /**
     * 把前置获取到的日期值（yyyyMMdd）转为平台的日期格式
     * yyyy-MM-dd
     */
    public static String format2Date10(String dateStr) {
        // Only emptiness and length are checked, so any eight characters pass.
        if (StringUtils.isEmpty(dateStr) || dateStr.length() != 8) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("系统测试日期格式不正确", "DateControlUtil_0", "ebg-aqap-common", new Object[0]));
        }
        StringBuilder stringBuilder = new StringBuilder();
        // For example, "20230703" splits into 2023, 07 and 03, and the method returns
        // "2023-07-03".
        String yyyy = dateStr.substring(0, 4);
        String mm = dateStr.substring(4, 6);
        String dd = dateStr.substring(6, 8);
        stringBuilder.append(yyyy).append("-").append(mm).append("-").append(dd);
        return stringBuilder.toString();
    }

    public static void main(String[] args) {
        System.out.println(DateControlUtil.format2Date10("20230703"));
    }
}
