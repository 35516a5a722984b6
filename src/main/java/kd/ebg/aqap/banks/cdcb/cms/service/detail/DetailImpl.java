/*
 * Fetches an account's transaction details for a date range, 20 per page, and turns each returned
 * dto into a DetailInfo. pack and parse share the paging position kept by the base class. pack
 * advances the position and sends it as start. parse either marks the last page or moves the
 * position so the next pack asks for the following page. Each record gets the request's account
 * data, an amount by credit/debit flag, date, time, balance, counterparty fields, a receipt
 * number, an optional KD return flag and a JSON map for the channel's unique rule.
 */
package kd.ebg.aqap.banks.cdcb.cms.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdcb.cms.utils.Packer;
import kd.ebg.aqap.banks.cdcb.cms.utils.Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    public DetailImpl() {
    }

    public String pack(BankDetailRequest bankDetailRequest) {
        String currentPage = getCurrentPage();
        // An empty position means this is the first request for the range, so counting starts from
        // 0.
        if (StringUtils.isEmpty(currentPage)) {
            currentPage = "0";
        }

        int page = Integer.parseInt(currentPage);
        // The position is advanced before it is sent, so the first request asks for start 1.
        setCurrentPage(String.valueOf(page + 1));
        Element ap = Packer.creatHead("03020101A0007", Sequence.gen18Sequence());
        Element body = JDomUtils.addChild(ap,"body");
        JDomUtils.addChild(body,"acctNo",bankDetailRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body,"currency", bankDetailRequest.getBankCurrency());
        JDomUtils.addChild(body,"startDate", LocalDateUtil.formatDate(bankDetailRequest.getStartDate(), "yyyyMMdd"));
        JDomUtils.addChild(body,"endDate",LocalDateUtil.formatDate(bankDetailRequest.getEndDate(), "yyyyMMdd"));
        // Because parse adds 19 after each page that is not the last, start runs 1, 21, 41 and so
        // on, matching size 20.
        JDomUtils.addChild(body,"start",getCurrentPage());
        JDomUtils.addChild(body,"size","20");
        String request = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return Packer.createCommonMsg(request);
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String rspStr) {
        Element element = Parser.getResponseElement(rspStr);
        Parser.resSuccessCheck(element);
        Element body = element.getChild("body");
        // The last-page test uses the start and total echoed by the bank, while the next position
        // comes from the stored one. After a request with start 21 the position becomes 40, and
        // the following pack sends 41.
        if(isLastPage(body)){
            setLastPage(true);
        }else{
            setCurrentPage(Integer.parseInt(getCurrentPage()) + 20 - 1);
        }
        Element array = body.getChild("array");
        // the bank may omit the array when there are no details
        List<Element> dtoList = array == null ? new ArrayList<Element>() : array.getChildren("dto");
        BankAcnt bankAcnt = request.getAcnt();

        List<DetailInfo> detailList = new ArrayList<DetailInfo>(16);
        for (Element dtoElement : dtoList) {
            DetailInfo detailInfo = new DetailInfo();
            detailInfo.setAccNo(bankAcnt.getAccNo());
            detailInfo.setAccName(bankAcnt.getAccName());
            detailInfo.setBankName(bankAcnt.getBankName());
            detailInfo.setBankVersionID(bankAcnt.getBankVersionId());
            detailInfo.setBankLoginID(bankAcnt.getBankLoginId());
            String drcrFlag = dtoElement.getChildText("drcrFlag");
            String amt = dtoElement.getChildText("amt");
            // Only C and D, in either case, are handled, and the other side is set to zero. A
            // record with any other flag keeps both amounts unset.
            if ("C".equalsIgnoreCase(drcrFlag)) {
                detailInfo.setCreditAmount(new BigDecimal(amt));
                detailInfo.setDebitAmount(BigDecimal.valueOf(0.0D));
            }

            if ("D".equalsIgnoreCase(drcrFlag)) {
                detailInfo.setDebitAmount(new BigDecimal(amt));
                detailInfo.setCreditAmount(BigDecimal.valueOf(0.0D));
            }
            String tranDate = dtoElement.getChildText("trDate");
            String tranTime = dtoElement.getChildText("trTime");
            // A missing time becomes six zeros, so trDate plus trTime still forms a full date-time
            // string.
            if (StringUtils.isEmpty(tranTime)) {
                tranTime = "000000";
            }
            if (StringUtils.isNotEmpty(tranDate)) {
                detailInfo.setTransDate(LocalDateUtil.parserDate(tranDate));
                detailInfo.setTransTime(LocalDateUtil.parseDateTime(tranDate + tranTime));
            }
            String balance = dtoElement.getChildText("balance");
            // An empty balance is stored as zero instead of reaching BigDecimal parsing.
            detailInfo.setBalance(StringUtils.isEmpty(balance) ? BigDecimal.valueOf(0.0D) : new BigDecimal(balance));
            detailInfo.setOppAccNo(dtoElement.getChildText("oppAcctNo"));
            detailInfo.setOppAccName(dtoElement.getChildText("oppAcctName"));
            detailInfo.setOppBankName(dtoElement.getChildText("oppBankName"));
            String summary = dtoElement.getChildText("summary");
            detailInfo.setExplanation(summary);
            detailInfo.setCurrency(dtoElement.getChildText("currency"));
            String receiptNo = dtoElement.getChildText("hostSerialNo");
            DetailSysFiled.set(detailInfo, "receiptNo", receiptNo);
            // The text before the first KD becomes KDRetFlag. ABC123KD-pay gives ABC123, and a
            // summary that starts with KD gives an empty flag.
            if (!StringUtils.isEmpty(summary) && summary.contains("KD")) {
                String kdRetFlag = summary.substring(0, summary.indexOf("KD"));
                DetailSysFiled.set(detailInfo, "KDRetFlag", kdRetFlag);
            }
            // These keys match the unique rule declared in CdcbDcMetaDataImpl. transDate holds the
            // raw trDate string and hostSerialNp holds hostSerialNo.
            JSONObject receiptJson = new JSONObject();
            receiptJson.put("accNo", bankAcnt.getAccNo());
            receiptJson.put("transDate", tranDate);
            receiptJson.put("hostSerialNp", receiptNo);
            detailInfo.setJsonMap(receiptJson.toJSONString());
            detailList.add(detailInfo);
        }

        return new EBBankDetailResponse(detailList);
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "03020101A0007";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细查询","DetailImpl_0","ebg-aqap-banks-cdcb-cms",new Object[0]);
    }

    public boolean isSupportPage() {
        return true;
    }
    /**
     * The page size is fixed at 20, the same value pack sends. A page is last when the total is 20
     * or less, when there is no array, or when start plus 19 reaches the total. With total 45,
     * start 21 ends at 40 and is not last, while start 41 ends at 60 and is.
     */
    public static boolean isLastPage(Element body) throws EBServiceException {
        String total = body.getChildText("total");
        // A blank total or start counts as 0, so a response without a total is treated as the last
        // page.
        int totalCount = StrUtil.isNotBlank(total) ? Integer.parseInt(total) : 0;
        String start = body.getChildText("start");
        int startCount = StrUtil.isNotBlank(start) ? Integer.parseInt(start) : 0;
        int sizeCount = 20;
        if (totalCount <= sizeCount) {
            return true;
        }

        Element listDetailElement = body.getChild("array");
        if (listDetailElement == null) {
            return true;
        }

        if (startCount + sizeCount - 1 >= totalCount) {
            return true;
        }

        return false;
    }
}
