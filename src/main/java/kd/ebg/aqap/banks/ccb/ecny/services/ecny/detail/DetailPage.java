/*
 * Drives paging for the detail query with tags of the form "page_token", starting at "1_". After
 * each response the caller asks isLastPage and getNextPageTag. Both first rewrite the DET contents
 * with preTreatXML so the XML parses, and both treat any code listed in isNoDetilRspCode as the
 * end of the query. The token is read from POSTSTR on the first page and carried unchanged
 * afterward.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.detail;

import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Parser;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class DetailPage {

    public String getFirstPageTag() throws EBServiceException {
        return "1_";
    }

    /**
     * 将DET结点内容中的<替换为(, 同时将>替换为)
     *
     * @param responseStr 响应xml
     * @return 返回被转换后的xml报文
     */
    public static String preTreatXML(String responseStr) {
        StringBuilder sb = new StringBuilder();
        String xml = "";
        int startIndex = 0;
        int endIndex = 0;
        int lastIndex = 0;
        int totalLen = responseStr.length();
        int offset = 0;
        // Each pass searches the unprocessed tail, from lastIndex on, for the next DET pair and
        // shifts both indexes by offset back into responseStr. It then copies the text before the
        // element and rewrites the element body. For "<a><DET>x<b></DET></a>" the first pass emits
        // "<a><DET>x(b)</DET>", and the second pass finds no pair and appends "</a>".
        while (startIndex > -1) {
            xml = responseStr.substring(lastIndex, totalLen);
            startIndex = xml.indexOf("<DET>");
            endIndex = xml.indexOf("</DET>");
            if (startIndex >= 0 && endIndex > 0) {
                startIndex += offset;
                endIndex += offset;
                sb.append(responseStr.substring(offset, startIndex));
                String tempString = responseStr.substring(startIndex, endIndex).substring("<DET>".length());
                tempString = tempString.replaceAll("<", "(").replaceAll(">", ")");
                sb.append("<DET>").append(tempString).append("</DET>");
                lastIndex = endIndex + "</DET>".length();
                offset = lastIndex;
            } else {
                // When no further complete pair exists, the rest is copied as is and the loop
                // ends.
                sb.append(xml);
                break;
            }
        }
        return sb.toString();
    }

    public String getNextPageTag(String rspStr, String pageTag) throws EBServiceException {
        rspStr = preTreatXML(rspStr);
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        //若返回错误码是无明细的返回码,则整个请求结束
        if(isNoDetilRspCode(response.getResponseCode())){
            return null;
        }
        int index = pageTag.indexOf("_");
        String currentPageTag = pageTag.substring(0, index);
        // Tag "1_" with POSTSTR "abc" yields "2_abc", and a later tag "2_abc" yields "3_abc",
        // because the token is read only from the first page's response.
        int nextPage = Integer.parseInt(currentPageTag) + 1;
        String pageToken = "";
        if(pageTag.equalsIgnoreCase(getFirstPageTag())){//第一页明细
            Element txInfo = root.getChild("TX_INFO");
            pageToken = txInfo.getChildTextTrim("POSTSTR");
            // A missing POSTSTR leaves an empty token, which gives "2_".
            if(StringUtils.isEmpty(pageToken)){
                pageToken = "";
            }
        }else{
            pageToken = pageTag.substring(index + 1);
        }
        return nextPage + "_" + pageToken.trim();
    }


    public boolean isLastPage(String rspStr, String pageTag) throws EBServiceException {
        rspStr = preTreatXML(rspStr);
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        //若返回错误码是无明细的返回码,则整个请求结束
        if(isNoDetilRspCode(response.getResponseCode())){
            return true;
        }
        int index = pageTag.indexOf("_");
        String currentPageTag = pageTag.substring(0, index);
        Element txInfo = root.getChild("TX_INFO");
        int totalPage = Integer.parseInt(ParserUtils.checkUnNullableElement(txInfo, "TOTAL_PAGE"));
        // The query counts as finished once the page number exceeds TOTAL_PAGE. For example, tag
        // "3_x" with TOTAL_PAGE 2 returns true, while "2_x" returns false.
        return Integer.parseInt(currentPageTag) > totalPage;
    }

    public static boolean isNoDetilRspCode(String rspCode){
        StringBuilder noDetailCode = new StringBuilder();
        noDetailCode.append("200001").append("_");
        noDetailCode.append("990000").append("_");
        noDetailCode.append("310211").append("_");
        noDetailCode.append("1261").append("_");
        noDetailCode.append("8440ZX310211").append("_");
        noDetailCode.append("8212ZXXX1261").append("_");
        noDetailCode.append("8230ZX200000").append("_");
        noDetailCode.append("8310ZX880002");
        // The codes are joined with underscores, and the result is true when rspCode occurs
        // anywhere in that joined string.
        return -1 != noDetailCode.toString().indexOf(rspCode);
    }
}
