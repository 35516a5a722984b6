/*
 * Fetches account transaction details from the bank as XML, one page at a time. pack builds the
 * request for the current page. parse reads the reply header, moves the inherited page counter
 * forward or marks the last page, then maps each DETAIL record to a DetailInfo. The page state
 * kept by the base class links the two calls, so each pack must be followed by parse of its reply
 * before the next pack.
 */
package kd.ebg.aqap.banks.scnx.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EBGLogger.class);
    /**
     * Records asked for per page. isLastPage tests against the same value, so changing it alters
     * both the request and the end-of-data test.
     */
    private static final int pageSize = 50;

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {

        // A stored page of "0" is rewritten as "1" and saved back, so the first request asks for
        // page 1 and parse counts up from there.
        String pageTag = getCurrentPage();//页码
        if ("0".equals(pageTag)) {
            pageTag = "1";
            setCurrentPage(pageTag);
        }

        BankAcnt acnt = bankDetailRequest.getAcnt();

        //调用CommonPacker的通用报文封装类封装头部
        Element root = CommonPacker.packHeader(getBizCode());
        Element body = JDomUtils.addChild(root, "BODY");
        JDomUtils.addChild(body, "DOC_PG_NO", pageTag);//页码
        JDomUtils.addChild(body, "DOC_PG_SIZE", String.valueOf(pageSize));//每页笔数
        JDomUtils.addChild(body, "TX_ACCT_NO", acnt.getAccNo());//账号
        JDomUtils.addChild(body, "TX_ACCT_NM", acnt.getAccName());//户名
        JDomUtils.addChild(body, "CUR_CD", bankDetailRequest.getBankCurrency());//币种
        JDomUtils.addChild(body, "BGN_DT", LocalDateUtil.formatDate(bankDetailRequest.getStartDate()));//起始日期
        JDomUtils.addChild(body, "END_DT", LocalDateUtil.formatDate(bankDetailRequest.getEndDate()));//结束日期


        // The same request charset is used here to serialize and in parse to read the reply.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CommonParser.parserHead(root);
        //解析DetailInfo列表
        List<DetailInfo> detailInfoList = new ArrayList<>(16);
        // Codes Z00002 and D00100 are logged as no records: the last page is flagged and an empty
        // list is returned without parsing. Any other code but 000000 also flags the last page
        // before throwing, so paging stops rather than going on to the next page.
        if (!"Z00002".equals(response.getResponseCode()) && !"D00100".equals(response.getResponseCode())) {
            if (!"000000".equals(response.getResponseCode())) {
                setLastPage(true);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应报文出错，报文返回状态：%1$s," +
                        "银行返回信息：%2$s", "DetailImpl_0", "ebg-aqap-banks-scnx-dc", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
            } else {
                // The paging decision is made from the BODY counters before any record is read.
                Element body = root.getChild("BODY");
                //拼接页码
                if (!isLastPage(body)) {
                    // Example: page "1" with 50 records out of 120 in total is not the last, so
                    // the next pack asks for page 2.
                    int nextPageTag = Integer.parseInt(getCurrentPage()) + 1;
                    setCurrentPage(nextPageTag);
                }
                //标记是否最后一页
                else {
                    setLastPage(true);
                }

                Element list = JDomUtils.getChildElement(body, "LOOP");
                List details = list.getChildren("DETAIL");
                for (int i = 0; i < details.size(); i++) {
                    Element record = (Element) details.get(i);
                    DetailInfo detail = new DetailInfo();
                    detail.setAccNo(JDomUtils.getChildText(record, "TX_ACCT_NO"));//交易账号
                    detail.setAccName(JDomUtils.getChildText(record, "TX_ACCT_NM"));//交易账户户名
                    detail.setCurrency(JDomUtils.getChildText(record, "CUR_CD"));//币种码
                    String balanceStr = JDomUtils.getChildText(record, "CURR_BAL");//账户余额
                    if (StringUtils.isNotEmpty(balanceStr)) {
                        detail.setBalance(new BigDecimal(balanceStr));
                    }
                    //2:贷方金额 1:借方金额
                    String cdFlag = JDomUtils.getChildText(record, "DEBIT_CRDT_FLG_CD");//借贷方标志
                    String amt = JDomUtils.getChildText(record, "TX_AMT");//交易金额
                    // Flag 2 puts TX_AMT in credit and zero in debit, and flag 1 does the reverse.
                    // With any other flag neither amount is set.
                    if ("2".equals(cdFlag)) {
                        detail.setCreditAmount(new BigDecimal(amt));
                        detail.setDebitAmount(new BigDecimal(0));
                    } else if ("1".equals(cdFlag)) {
                        detail.setCreditAmount(new BigDecimal(0));
                        detail.setDebitAmount(new BigDecimal(amt));
                    }

                    detail.setOppAccNo(JDomUtils.getChildText(record, "TX_OPPNNT_ACCT_NO"));
                    detail.setOppAccName(JDomUtils.getChildText(record, "TX_OPPNNT_ACCT_NM"));
                    detail.setOppBankName(JDomUtils.getChildText(record, "TSFIN_OPEN_ACCT_ORG_NM"));//银行网点名

                    // The date is parsed as yyyyMMdd and the time as HHmmss, joined by a space. A
                    // failure in either aborts the whole page with a service exception.
                    String dateStr = JDomUtils.getChildText(record, "SERV_PTY_TX_DT");//服务方交易日期
                    String timeStr = JDomUtils.getChildText(record, "SERV_PTY_TX_TM");//服务方交易时间
                    try {
                        detail.setTransDate(LocalDateUtil.parserDate(dateStr));
                        detail.setTransTime(LocalDateTime.parse(dateStr + " " + timeStr, DateTimeFormatter.ofPattern("yyyyMMdd HHmmss")));
                    } catch (Exception e) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易时间转换格式错误", "DetailImpl_1", "ebg-aqap-banks-scnx-dc", new Object[0]), e);
                    }

                    detail.setExplanation(JDomUtils.getChildText(record, "ABST_INFO"));

                    // The raw record element goes to MatchRule, so its structured fields are kept
                    // as JSON beside the mapped ones.
                    String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(record);
                    detail.setJsonMap(jsonStr);

                    detail.setBankDetailNo(JDomUtils.getChildText(record, "KEPACCT_SN"));//银行账务流唯一标识，bankDetailNo
                    detailInfoList.add(detail);
                }
                return new EBBankDetailResponse(detailInfoList);
            }
        } else {
            logger.info("银行返回状态码{}，表示无记录，不报错，不解析，直接返回空记录", response.getResponseCode());
            setLastPage(true);
            return new EBBankDetailResponse(detailInfoList);
        }
    }

    @Override
    public boolean isSupportPage() {//支持分页
        return true;
    }

    /**
     * Returns true when this page holds fewer than pageSize records (an empty or missing count
     * counts as 0), or when page number times pageSize reaches the total. Example: page 2 with 50
     * records and a total of 100 gives 2 × 50 = 100 ≥ 100, so it is the last page. Page 2 with 50
     * of 130 gives 100 < 130, so another page follows.
     */
    public boolean isLastPage(Element body) {
        String pageNo = body.getChildText("DOC_PG_NO");//页码
        String countSize = body.getChildText("DTL_KEPRCD_QTY");//明细总数
        String num = body.getChildText("KEPRCD_QTY");//本页笔数
        int retRecords = Integer.parseInt(StringUtils.isEmpty(num) ? "0" : num);
        if (retRecords < pageSize) {
            logger.info("当前笔数小于{}，为最后一页", pageSize);
            return true;
        }
        int pageMaxNum = Integer.parseInt(pageNo) * pageSize;
        if (pageMaxNum >= Integer.parseInt(countSize)) {
            logger.info("页码乘以页数等于{}，大于或等于明细总数{}，为最后一页", pageMaxNum, countSize);
            return true;

        }
        return false;
    }


    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "TC005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史明细，当日明细", "DetailImpl_2", "ebg-aqap-banks-scnx-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base setup runs first, so the content type with the request charset and the
        // exchangeUri bank parameter are applied on top of it.
        super.configFactory(factory);
        // 根据银行报文需要设置请求头
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        //设置连接地址
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }
}
