/*
 * Sends no request itself; it gives the detail services two string helpers: one reads a paged XML
 * reply to decide whether the requested page is the last, and one cuts a business serial number
 * out of a transaction summary.
 */
package kd.ebg.aqap.banks.zrc.dc.services.detail;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细工具包
 */
public class DetailHelper {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);

    /**
     * Works on the part of rspStr after the first '#', or on the whole string if there is no '#'
     * (indexOf gives -1, plus 1 is 0). It reads opRep/opResult/totalRecords. If no total is
     * present, total stays 0, so any page number of 1 or more counts as last. Otherwise the page
     * is last when the records on the pages before it already reach the total. A page number that
     * is not numeric throws NumberFormatException.
     */
    public static boolean isLastPage(String rspStr, String pageNum, int pageSize) {
        //获取最后一页标识
        String spstr = rspStr.substring(rspStr.indexOf("#") + 1);
        Element root = JDomUtils.string2Root(spstr, RequestContextUtils.getCharset());
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep, "opResult");
        String pageTag = pageNum;
        String totalNum = JDomUtils.getChildText(opResult, "totalRecords");
        int total = 0;
        if (totalNum != null && !"".equals(totalNum)) {
            total = Integer.parseInt(totalNum);
            int page = Integer.parseInt(pageTag);
            logger.info("总笔数：" + totalNum);
            logger.info("当前页数：" + page);
            if (total == 0) {
                return true;
            }
        }
        // With pageSize 20, pageNum "3" and total 45: 20 * 2 = 40 is below 45, so the result is
        // false. With pageNum "4", 60 >= 45 gives true.
        int lastPageNo = Integer.parseInt(pageTag) - 1;
        if (pageSize * lastPageNo >= total) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 从银行端交易明细摘要中获取业务流水号
     *
     * @param bankExp 银行端交易明细中的摘要
     * @return 业务流水号
     */
    public static String parseKDDetailNo(String bankExp) {
        // Returns everything before the first "KD_", for example "12345KD_pay" gives "12345". If
        // the marker is absent the result is empty, and a null summary throws.
        String temp = "";
        int index = bankExp.indexOf("KD_");
        if (index != -1) {
            temp = bankExp.substring(0, index);
        }
        return temp;
    }
}
