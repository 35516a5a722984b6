/*
 * Fetches the historical transaction details of one account over a date range from the bank's
 * BSHisDetailOp service and turns the XML reply into DetailInfo records. configFactory sets the
 * endpoint URI, with the URL-encoded user password in its query string, and the XML content type.
 * pack builds the request body, and parse is the reply half of the same exchange. hisDetail runs
 * the inherited doBiz and wraps its details in a new response. Within one reply, equal receipt
 * numbers are made distinct with a per-reply counter.
 */
package kd.ebg.aqap.banks.zrc.dc.services.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zrc.dc.ZrcDcBankBusinessConfig;
import kd.ebg.aqap.banks.zrc.dc.util.Request;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailImpl.class);

    private static int pageSize = 20;


    public HisDetailImpl() {
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The operation name in this path matches the opName written by pack and the value of
        // getBizCode.
        String s = "/eweb/eweb-query.BSHisDetailOp.do?";
        String userPassword;
        try {
            // The password is URL-encoded so that characters such as '&', '+' or '=' cannot split
            // the query string. UTF-8 is a charset every Java platform must support, so the
            // checked exception is only rethrown unchecked.
            userPassword = URLEncoder.encode(RequestContextUtils.getParameter().getBankParameter("user_password"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        s += "userPassword=" + userPassword + "&SIGDATA=1";
        factory.setUri(s);
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");//Content-Type: text/xml; charset=UTF-8
        super.configFactory(factory);
    }

    /**
     * Copies the details of doBiz's response into a fresh list and response object. An empty reply
     * gives an empty response.
     */
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {

        List<DetailInfo> detailInfos = new ArrayList<>(1);
        EBBankDetailResponse detailResponse = doBiz(request);
        detailInfos.addAll(detailResponse.getDetails());
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Builds ROOT/opReq with opName plus a ReqParam block: area code, account, bank currency,
     * start and end date as eight-digit year-month-day with no separators, userID from the bank
     * parameters, a newly generated PackageID, and two empty reserved elements. The document is
     * serialized in the charset of the request context.
     */
    public String pack(BankDetailRequest bankDetailRequest) {

        Element root = new Element("ROOT");

        Element opReq = new Element("opReq");
        JDomUtils.addChild(root, opReq);
        JDomUtils.addChild(opReq, "opName", "BSHisDetailOp");

        // Body
        Element body = new Element("ReqParam");
        // 账号
        String Areacode = bankDetailRequest.getAcnt().getAreaCode();
        JDomUtils.addChild(body, "Area_code", Areacode);
        String accNo = bankDetailRequest.getAcnt().getAccNo();
        JDomUtils.addChild(body, "Account_num", accNo);
        String cur = bankDetailRequest.getBankCurrency();
        JDomUtils.addChild(body, "Account_cur", cur);
        // 开始和结束
        String startDate = bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String endDate = bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body, "Begin_date", startDate);
        JDomUtils.addChild(body, "End_date", endDate);

        JDomUtils.addChild(body, "userID", RequestContextUtils.getBankParameterValue("userid"));
        // A new sequence value is generated on every call, so each request package carries its own
        // ID.
        JDomUtils.addChild(body, "PackageID", Sequence.gen14Sequence());
        JDomUtils.addChild(body, "ReqReserved1", "");
        JDomUtils.addChild(body, "ReqReserved2", "");
        JDomUtils.addChild(opReq, body);
        String encoding = RequestContextUtils.getCharset();
        String RspMsg = JDomUtils.root2String(root, encoding);
        return RspMsg;
    }


    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {

        return new EBBankDetailResponse(parseDetail(bankDetailRequest, rspStr));
    }


    /**
     * Only a retCode of exactly "0" counts as success. Any other code, or a missing one, throws a
     * service exception carrying the code and errMsg. On success each opResult element under
     * opResultSet becomes one DetailInfo. A success reply with no such rows gives an empty list.
     */
    private List<DetailInfo> parseDetail(BankDetailRequest bankDetailRequest, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep, "opResult");
        String retCode = JDomUtils.getChildText(opResult, "retCode");
        String errMsg = JDomUtils.getChildText(opResult, "errMsg");

        List<DetailInfo> detailInfos = new ArrayList<>();

        if (retCode != null && "0".equals(retCode)) {
            //请求成功
            Element opResultSet = JDomUtils.getChildElement(opRep, "opResultSet");
            List<Element> list = opResultSet.getChildren("opResult");
            if (list != null && list.size() > 0) {
                logger.info("银行返回记录条数：" + list.size());
                Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
                for (int i = 0; i < list.size(); i++) {
                    DetailInfo detail = new DetailInfo();
                    Element row = list.get(i);
                    //账号，交易日期，凭证号，摘要，交易金额，收/付，余额，对方账号，对方户名，对方银行行号，对方行名，摘要
                    String Account_num = row.getChildTextTrim("Account_num");
                    String transDate = row.getChildTextTrim("Trans_date");
                    String Check_num = row.getChildTextTrim("Check_num");
                    String Trans_abstr = row.getChildTextTrim("Trans_abstr");
                    // Amount and Balance first go through Request.processBalance. Its output is
                    // then parsed with new BigDecimal, so it must be a plain decimal string.
                    String Amount = Request.processBalance(row.getChildTextTrim("Amount"));
                    String sign = row.getChildTextTrim("sign");
                    String Balance = Request.processBalance(row.getChildTextTrim("Balance"));
                    String Rec_Account_num = row.getChildTextTrim("Rec_Account_num");
                    String Bank_name = row.getChildTextTrim("Bank_name");
                    String Bank1_name = row.getChildTextTrim("Bank1_name");
                    String unitname = row.getChildTextTrim("Unit1_name");
                    String Trans_type = row.getChildTextTrim("Trans_type");
                    String Yt = row.getChildTextTrim("Yt");
                    String Trans_time = row.getChildTextTrim("Trans_time");

                    try {

                        // Trans_time loses its '-' and ':' characters, and the first 14 characters
                        // are parsed as yyyyMMddHHmmss. Any other separator, such as a space,
                        // stays in and makes the parse fail. A null value, a value shorter than 14
                        // characters, or an invalid date is caught and rethrown as a service
                        // exception that quotes the raw value, which aborts the whole reply.
                        String newtime = Trans_time.replace("-", "");
                        String newtime1 = newtime.replace(":", "");
                        String newtime2 = newtime1.substring(0, 14);

                        LocalDateTime transDateTime = LocalDateTime.parse(newtime2, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                        detail.setTransTime(transDateTime);
                    } catch (Exception ex) {
                        logger.info("解析银行日期异常：" + Trans_time);
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析银行日期错误%s", "HisDetailImpl_6", "ebg-aqap-banks-zrc-dc", new Object[0]), Trans_time), ex);
                    }

                    try {
                        // Trans_date must be exactly eight digits, year-month-day. Any other form
                        // aborts the whole parse with a service exception.
                        detail.setTransDate(LocalDate.parse(transDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
                    } catch (Exception ex) {
                        logger.info("解析交易日期异常：" + transDate);
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析交易日期错误%s", "HisDetailImpl_7", "ebg-aqap-banks-zrc-dc", new Object[0]), transDate), ex);
                    }

                    // This conversion is not wrapped, so a balance that BigDecimal cannot read
                    // throws without the date-style error message.
                    detail.setBalance(new BigDecimal(Balance));
                    //请求交易信息
                    detail.setAccNo(Account_num);//账号
                    detail.setOppAccNo(Rec_Account_num);//对方账号.
                    // A missing counterparty name is stored as an empty string rather than null.
                    detail.setOppAccName(StringUtils.isEmpty(unitname) ? "" : unitname);
                    detail.setBankName(Bank_name);//开户行名称
                    detail.setOppBankName(Bank1_name);
                    detail.setBankDetailNo(Check_num);//交易流水
                    // The currency comes from the request, not from the row.
                    String currency = bankDetailRequest.getBankCurrency();


                    detail.setCurrency(currency);

                    detail.setTransType(Trans_type);

                    detail.setExplanation(Yt);

                    // A sign of "1" is a debit and "2" is a credit, and the opposite amount is set
                    // to 0.00. Any other value, including a missing sign, throws and discards
                    // every row parsed so far.
                    if ("1".equals(sign)) {
                        detail.setDebitAmount(new BigDecimal(Amount));
                        detail.setCreditAmount(new BigDecimal("0.00"));
                    } else if ("2".equals(sign)) {
                        detail.setCreditAmount(new BigDecimal(Amount));
                        detail.setDebitAmount(new BigDecimal("0.00"));
                    } else {
                        logger.info("无法识别的借贷标志" + sign);
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法识别的借贷标志%s", "HisDetailImpl_8", "ebg-aqap-banks-zrc-dc", new Object[0]), sign));
                    }

                    // When the summary contains "KD_", the text before it is kept as the pay-side
                    // serial ID used for matching.
                    if (!StringUtils.isEmpty(Trans_abstr) && Trans_abstr.indexOf("KD_") != -1) {
                        String tmp = DetailHelper.parseKDDetailNo(Trans_abstr);
                        detail.setPayBankDetailSeqID(tmp);
                    }


                    // MatchRule turns the whole row element into a JSON string. That string is
                    // both stored on the detail and used to derive the receipt number.
                    String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(row);

                    // Only for accounts whose bank login and tenant are configured for the new
                    // API: cdFlag is copied from ReqReserved3 when the summary is non-empty, and
                    // is set to "e" otherwise. Only in this branch is the JSON re-serialized, so
                    // in the other branch the MatchRule string is used unchanged.
                    if (ZrcDcBankBusinessConfig.isNewApi(bankDetailRequest.getAcnt().getBankLoginId(), RequestContext.get().getTenantId())) {
                        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                        String cdFlag = jsonObject.getString("ReqReserved3");
                        if(!StringUtils.isEmpty(Trans_abstr)){
                            jsonObject.put("cdFlag",cdFlag);
                        }else {
                            jsonObject.put("cdFlag","e");
                        }
                        jsonStr = jsonObject.toJSONString();
                    }

                    detail.setJsonMap(jsonStr);

                    String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());

                    // The receipt number is derived from the requested account number, the
                    // formatted transaction date and the row JSON.
                    String receiptNo = MatchRule.getInstance().getReceiptNo(
                            bankDetailRequest.getAcnt().getAccNo(),
                            transDateStr,
                            jsonStr);
                    // Makes equal receipt numbers distinct within this reply. The first occurrence
                    // keeps the base value and records 0. The second occurrence raises the count
                    // to 1 and becomes base-0001, the third becomes base-0002. The map is local,
                    // so numbers are not kept distinct across separate calls.
                    if (countMap.containsKey(receiptNo)) {
                        int count = countMap.get(receiptNo) + 1;
                        countMap.put(receiptNo, count);
                        receiptNo = receiptNo + "-" + String.format("%04d", count);
                    } else {
                        countMap.put(receiptNo, 0);
                    }
                    detail.setReceiptNo(receiptNo);


                    detail.setBankDetailNo(Check_num);

                    detailInfos.add(detail);

                }
            }
            return detailInfos;
        } else {
            logger.info("银行返回错误（" + retCode + "）：" + errMsg);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回错误（%1$s）：%2$s", "HisDetailImpl_5", "ebg-aqap-banks-zrc-dc", new Object[0]), retCode, errMsg));
        }
    }

    public String getDeveloper() {
        return "ht";
    }

    /**
     * Matches the opName sent by pack and the operation in the URI path.
     */
    public String getBizCode() {
        return "BSHisDetailOp";
    }


    public String getBizDesc() {
        return ResManager.loadKDString("历史明细请求", "HisDetailImpl_4", "ebg-aqap-banks-zrc-dc", new Object[0]);
    }
}
