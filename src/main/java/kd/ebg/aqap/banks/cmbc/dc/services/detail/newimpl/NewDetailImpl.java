/*
 * Turns the bank's paged transaction-detail download into DetailInfo records. pack asks for the
 * current page, and page "0" is sent as "1". parse first moves the inherited paging state to the
 * next page tag and the last-page flag. It then checks the common response header and splits the
 * pipe-delimited dataStream into fixed 20-field records. Each record becomes a DetailInfo with a
 * receipt number that is unique within the page. The class is used only when the configured detail
 * interface is trsDtlDownLoad, and requests go to the URL from Packer.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.detail.newimpl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.DateHelper;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.banks.cmbc.dc.services.detail.NewDetailPacker;
import kd.ebg.aqap.banks.cmbc.dc.services.detail.NewDetailPage;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * <p> 交易明细
 *
 */
public class NewDetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {

    private EBGLogger log = EBGLogger.getInstance().getLogger(NewDetailImpl.class);

    /**
     * Number of "|"-separated fields in one record. Record i covers fields 20*i to 20*i+19, and
     * every field index in parseDataString is an offset within that block.
     */
    private static int rowNum = 20;

    public String pack(BankDetailRequest bankDetailRequest) {
        String currentPage = getCurrentPage();//取得当前页
        // The paging state starts at "0" before the first request, but the bank numbers pages from
        // 1, so "0" is sent as page 1.
        String page = currentPage.equalsIgnoreCase("0") ? "1" : currentPage;
        return NewDetailPacker.trsDtlDownLoadPacker(bankDetailRequest, page);
    }

    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rsp) {
        String currentPage = getCurrentPage();//取得当前页
        String page = currentPage.equalsIgnoreCase("0") ? "1" : currentPage;

        // The next page tag and the last-page flag are stored before the response code is checked.
        // They are therefore updated even when this page turns out to be an error that is thrown
        // below.
        String nextPageTag = NewDetailPage.getNextPageTag(rsp, page);
        setCurrentPage(nextPageTag);
        boolean lastPage = NewDetailPage.isLastPage(rsp, nextPageTag);
        setLastPage(lastPage);

        // Stays empty unless a successful body is parsed. The tolerated E4014 case falls through
        // to the final return with this empty list.
        List<DetailInfo> result = new ArrayList<DetailInfo>(16);// 具体一条交易明细

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rsp, encoding);

        /**
         * 解析响应的公共头
         */
        BankResponse bankResponse = Parser.parseResponse(root);
        if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
            if ("E4014".equalsIgnoreCase(bankResponse.getResponseCode())) {
                // E4014 is treated as "no records" only when the bank message equals the
                // configured ERROR_NOT_RECORD text. That case is logged and yields an empty
                // response, while any other E4014 message is thrown.
                if (PropertiesConstants.getValue("ERROR_NOT_RECORD").equalsIgnoreCase(
                    bankResponse.getResponseMessage())) {// 查询当天明细时当天没有明细记录
                    log.info("查询此日期期间无明细或银行返回错误。");
                } else {
                    EBServiceException ex = new EBServiceException(String.format(
                        ResManager.loadKDString("本次查询交易明细失败, 异常信息为:%1$s,%2$s", "NewDetailParser_6",
                            "ebg-aqap-banks-cmbc-dc",new Object[] {}),
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
                    log.error(ex.getMessage());
                    throw ex;
                }
            } else if ("E6002".equalsIgnoreCase(bankResponse.getResponseCode())) {
                // For E6002, a usage hint is put in front of the bank message before the exception
                // is built, so the thrown text carries both.
                bankResponse.setResponseMessage(String.format(ResManager.loadKDString("%s由于银行接口限制如果查询日期包含当日和历史日期时间段则报错。1.请查询时只选择历史时间段或仅当日时间进行查询。2.间隔10分钟后再次查询。",
                    "NewDetailParser_5",
                    "ebg-aqap-banks-cmbc-dc", new Object[]{}), bankResponse.getResponseMessage()));
                EBServiceException ex = new EBServiceException(String.format(
                    ResManager.loadKDString("本次查询交易明细失败, 异常信息为:%1$s,%2$s",
                        "NewDetailParser_6",
                        "ebg-aqap-banks-cmbc-dc",new Object[] {}),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
                log.error(ex.getMessage());
                throw ex;
            } else {
                EBServiceException ex = new EBServiceException(String.format(
                    ResManager.loadKDString("本次查询交易明细失败, 异常信息为:%1$s,%2$s",
                        "NewDetailParser_6",
                        "ebg-aqap-banks-cmbc-dc",new Object[] {}),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
                log.error(ex.getMessage());
                throw ex;
            }
        } else {

            Element xdatabody = root.getChild("xDataBody");
            String totalnum = ParserUtils.checkUnNullableElement(xdatabody, "totalNum");
            String dataStr = JDomUtils.getChildText(xdatabody, "dataStream");
            // A missing or empty totalNum, or an empty dataStream, ends parsing with an empty list
            // instead of splitting an empty string.
            if (null == totalnum || "".equalsIgnoreCase(totalnum) || "".equalsIgnoreCase(dataStr)) {
                return new EBBankDetailResponse(Lists.newArrayList());
            }
            result = parseDataString(bankDetailRequest, StringUtils.split(dataStr, "|"));
        }
        return new EBBankDetailResponse(result);
    }

    /**
     * Builds one DetailInfo per 20-field block. Amounts, balance, explanation, counterparty
     * fields, timestamp and flow number are read at fixed offsets within each block. The
     * receipt-number counter lives only for this call, so duplicates are removed only within one
     * page.
     */
    private List<DetailInfo> parseDataString(BankDetailRequest rqst, String[] datas) {
        List<DetailInfo> results = new ArrayList<DetailInfo>(16);// 具体一条交易明细
        int i = 0;
        // When the first field contains the configured DEAL value, the first 20-field block is a
        // header and is skipped. The loop bound still counts that block, so 60 fields with a
        // header give records 1 and 2, that is fields 20–59.
        if (datas[0].contains(PropertiesConstants.getValue("DEAL")))
            i = 1; // 去掉名

        Map<String, Integer> countMap = new HashMap<String, Integer>(16);

        for (; i < datas.length / rowNum; i++) {
            DetailInfo detailInfo = new DetailInfo();
            detailInfo.setAccNo(rqst.getAcnt().getAccNo());
            detailInfo.setAccName(rqst.getAcnt().getAccName());
            /**
             * 币种
             */
            detailInfo.setCurrency(rqst.getBankCurrency());
            detailInfo.setBalance(new BigDecimal(datas[(rowNum * i) + 7]));
            detailInfo.setDebitAmount(new BigDecimal(datas[(rowNum * i) + 5]));
            detailInfo.setCreditAmount(new BigDecimal(datas[(rowNum * i) + 6]));

            String explanation = datas[(i * rowNum) + 10];
            detailInfo.setExplanation(explanation);

            String timeFormat = "yyyyMMddHHmmss";
            detailInfo.setOppAccNo(datas[(i * rowNum) + 13]);
            detailInfo.setOppAccName(datas[(i * rowNum) + 14]);
            detailInfo.setOppBankName(datas[(i * rowNum) + 15]);
            // Field 19 holds a yyyyMMddHHmmss timestamp that may carry a fractional part after a
            // dot. Only the part before the first dot is parsed, so "20240101123000.123" gives
            // 2024-01-01T12:30.
            LocalDateTime parseLocalDateTime = DateHelper.parse(datas[(i * rowNum) + 19].trim()
                .split("\\.")[0], timeFormat);
            // The transaction date string is the first 8 characters of the raw field. It feeds the
            // JSON used for the receipt number, while the DetailInfo date comes from the parsed
            // time.
            String transDateStr = datas[(i * rowNum) + 19].substring(0, 8);
            detailInfo.setTransTime(parseLocalDateTime);
            detailInfo.setTransDate(
                parseLocalDateTime.toLocalDate());

            // 收支标志#1收入,0支出
            String cdFlag = "1";
            String amount = "";
            String accNo = rqst.getAcnt().getAccNo();

            // Direction comes from the debit amount. A debit equal to PackerUtils.ZERO marks the
            // row as income ("1") and uses the credit amount; otherwise the row is an expense
            // ("0") and uses the debit amount.
            if ((detailInfo.getDebitAmount()).equals(PackerUtils.ZERO)) {
                cdFlag = "1";
                amount = detailInfo.getCreditAmount().toString();

            } else {
                cdFlag = "0";
                amount = detailInfo.getDebitAmount().toString();
            }

            String flowNo = datas[(i * rowNum) + 1];
            // The serial number is the flow number without its last 9 characters, so a
            // 15-character flow number keeps its first 6. A value shorter than 9 characters makes
            // substring throw.
            flowNo = flowNo.substring(0, flowNo.length() - 9);
            String serialNo = flowNo;
            String bankDetailNo = datas[(i * rowNum) + 1];

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serialNo", serialNo);//流水号
            jsonObject.put("cdFlag", cdFlag);//方向 收入1支出0
            jsonObject.put("Amount", amount);//交易金额含借贷
            jsonObject.put("transDate", transDateStr);//交易日期
            jsonObject.put("bankDetailNo", bankDetailNo);//交易明细号
            jsonObject.put("debitAmount", detailInfo.getDebitAmount());//付 借方
            jsonObject.put("creditAmount", detailInfo.getCreditAmount());//收 贷方
            jsonObject.put("accNo", rqst.getAcnt().getAccNo());//账号
            //========这几个元素不能缺失,否则生成的回单号不一致==============
            detailInfo.setJsonMap(jsonObject.toJSONString());

            //明细的回单号要保证无重复值 存在重复值时拼接4位序号进行处理
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDateStr,
                jsonObject.toJSONString());
            // The first occurrence of a receipt number is stored with count 0 and keeps its plain
            // value. The second gets "-0001", the third "-0002", and so on.
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo += "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }

            detailInfo.setReceiptNo(receiptNo);

            // The full, untruncated flow number is used both as the bizRefNo system field and as
            // the bank detail number.
            DetailSysFiled.set(detailInfo, "bizRefNo", datas[(rowNum * i) + 1]);
            detailInfo.setBankDetailNo(bankDetailNo);
            results.add(detailInfo);

            // Only rows with a zero credit amount, meaning payments, are checked for a "_KD_"
            // marker in the explanation. For those rows the id is pulled out as the pay-side
            // sequence id and the explanation is replaced by the message part alone.
            if (detailInfo.getCreditAmount().compareTo(PackerUtils.ZERO) == 0) {
                if (explanation.contains("_KD_")) {
                    String KDRetFlag = BizNoUtil.getId(explanation);
                    // Only the last 8 characters of the extracted id are kept, so a 12-character
                    // id keeps characters 5–12.
                    if (KDRetFlag.length() > 8) {
                        KDRetFlag = KDRetFlag.substring(KDRetFlag.length() - 8);
                    }
                    detailInfo.setPayBankDetailSeqID(KDRetFlag);
                    //处理明细对金蝶生成或匹配订单的情况
                    String exp = BizNoUtil.getMsg(explanation);
                    detailInfo.setExplanation(exp);
                }
            }
        }
        return results;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "trsDtlDownLoad";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // This implementation is chosen only when the configured detail interface equals
        // "trsDtlDownLoad", ignoring case.
        return "trsDtlDownLoad".equalsIgnoreCase(BankBusinessConfig.getDetailInterface());
    }

    @Override
    public boolean isSupportPage() {
        // Paging is enabled, so the framework calls pack and parse repeatedly, using the
        // current-page and last-page state that parse sets.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }
}
