/*
 * Fetches the current-day transaction details of one account from the bank's BSCurDetailOp service
 * and maps the XML reply to DetailInfo records. It has the same configFactory, pack, parse and
 * receipt-number flow as the historical query, with these differences: the request sends no date
 * range, the account number is read once from the reply header, and a single Trans_date field
 * supplies both date and time. The row JSON also always has its Trans_date replaced by the
 * formatted date.
 */
package kd.ebg.aqap.banks.zrc.dc.services.detail;

import com.alibaba.fastjson.JSON;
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
import kd.ebg.aqap.business.detail.atomic.IDetail;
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

public class TodayDetailImpl extends AbstractDetailImpl implements IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);

    private static int pageSize = 20;


    public TodayDetailImpl() {
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same URI scheme as the historical query, pointed at the current-day operation, with the
        // password URL-encoded for the query string.
        String s = "/eweb/eweb-query.BSCurDetailOp.do?";
        String userPassword;
        try {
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
     * Delegates to the inherited doBiz and returns its details in a new response.
     */
    public EBBankDetailResponse detail(BankDetailRequest request) {

        List<DetailInfo> detailInfos = new ArrayList<>(1);
        EBBankDetailResponse detailResponse = doBiz(request);
        detailInfos.addAll(detailResponse.getDetails());
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Unlike the historical request, there are no begin and end dates and no reserved fields:
     * account, area code, currency, userID and a new PackageID only.
     */
    public String pack(BankDetailRequest bankDetailRequest) {

        Element root = new Element("ROOT");

        Element opReq = new Element("opReq");
        JDomUtils.addChild(root, opReq);
        JDomUtils.addChild(opReq, "opName", "BSCurDetailOp");

        // Body
        Element body = new Element("ReqParam");
        // 账号
        String Areacode = bankDetailRequest.getAcnt().getAreaCode();
        JDomUtils.addChild(body, "Area_code", Areacode);
        String accNo = bankDetailRequest.getAcnt().getAccNo();
        JDomUtils.addChild(body, "Account_num", accNo);
        String cur = bankDetailRequest.getBankCurrency();
        JDomUtils.addChild(body, "Account_cur", cur);


        JDomUtils.addChild(body, "userID", RequestContextUtils.getBankParameterValue("userid"));
        JDomUtils.addChild(body, "PackageID", Sequence.gen14Sequence());
        JDomUtils.addChild(opReq, body);
        String encoding = RequestContextUtils.getCharset();
        String RspMsg = JDomUtils.root2String(root, encoding);
        return RspMsg;
    }


    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {

        return new EBBankDetailResponse(parseDetail(bankDetailRequest, rspStr));
    }


    /**
     * A retCode other than "0", or a missing one, throws with the code and errMsg. A success reply
     * with no opResult rows under opResultSet returns an empty list.
     */
    private List<DetailInfo> parseDetail(BankDetailRequest bankDetailRequest, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep, "opResult");
        String retCode = JDomUtils.getChildText(opResult, "retCode");
        String errMsg = JDomUtils.getChildText(opResult, "errMsg");

        List<DetailInfo> detailInfos = new ArrayList<>();

        // The account number comes from the reply's top-level opResult and is applied to every
        // row. It is null if that element is absent.
        String Account_num = JDomUtils.getChildText(opResult, "Account_num");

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
                    String transDate = row.getChildTextTrim("Trans_date");
                    String Check_num = row.getChildTextTrim("Check_num");
                    String Trans_abstr = row.getChildTextTrim("Trans_abstr");
                    String Amount = Request.processBalance(row.getChildTextTrim("Amount"));
                    String sign = row.getChildTextTrim("sign");
                    String Balance = Request.processBalance(row.getChildTextTrim("Balance"));
                    String Rec_Account_num = row.getChildTextTrim("Rec_Account_num");
                    String oppName = row.getChildTextTrim("Rec_Account_name");
                    String Trans_type=row.getChildTextTrim("Trans_type");
                    String Yt=row.getChildTextTrim("Yt");
                    // Starts as empty so that the catch block can log and report a value even when
                    // substring fails before it is assigned.
                    String transTimeStr = "";

                    try {

                        // Trans_date carries date and time together. After '-' and ':' are
                        // removed, the first 14 characters give the time and the first 8 give the
                        // date. One failure handler covers both parses and reports the
                        // 14-character string, which is still empty if the value was null or too
                        // short.
                        String current = transDate.replace("-", "");
                        String tempStr=current.replace(":","");
                        transTimeStr = tempStr.substring(0, 14);
                        String dateStr=tempStr.substring(0,8);
                        detail.setTransDate(LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("yyyyMMdd")));

                        LocalDateTime transDateTime = LocalDateTime.parse(transTimeStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                        detail.setTransTime(transDateTime);
                    } catch (Exception ex) {
                        logger.info("解析银行日期异常：" + transTimeStr);
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析银行日期错误%s", "TodayDetailImpl_5", "ebg-aqap-banks-zrc-dc", new Object[0]), transTimeStr), ex);
                    }


                    // Not wrapped, so a balance BigDecimal cannot read throws directly.
                    detail.setBalance(new BigDecimal(Balance));
                    //请求交易信息
                    detail.setAccNo(Account_num);//账号
                    detail.setOppAccNo(Rec_Account_num);//对方账号.
                    detail.setBankDetailNo(Check_num);
                    // The counterparty name comes from Rec_Account_name and may be null here,
                    // because getChildTextTrim returns null for a missing child.
                    detail.setOppAccName(oppName);
                    String currency = bankDetailRequest.getBankCurrency();
                    detail.setCurrency(currency);
                    detail.setTransType(Trans_type);
                    detail.setExplanation(Yt);
                    // "1" is a debit and "2" is a credit, with the other side set to 0.00. Any
                    // other flag aborts the whole reply.
                    if ("1".equals(sign)) {
                        detail.setDebitAmount(new BigDecimal(Amount));
                        detail.setCreditAmount(new BigDecimal("0.00"));
                    } else if ("2".equals(sign)) {
                        detail.setCreditAmount(new BigDecimal(Amount));
                        detail.setDebitAmount(new BigDecimal("0.00"));
                    } else {
                        logger.info("无法识别的借贷标志" + sign);
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法识别的借贷标志%s", "TodayDetailImpl_6", "ebg-aqap-banks-zrc-dc", new Object[0]), sign));
                    }
                    // When the summary contains "KD_", the text before it becomes the pay-side
                    // serial ID.
                    if (!StringUtils.isEmpty(Trans_abstr) && Trans_abstr.indexOf("KD_") != -1) {
                        String tmp = DetailHelper.parseKDDetailNo(Trans_abstr);
                        detail.setPayBankDetailSeqID(tmp);
                    }


                    String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(row);

                    // The row JSON is always parsed here, and its Trans_date is overwritten with
                    // the formatted date alone, so the stored JSON does not carry the raw
                    // date-time text.
                    JSONObject jsonObject = JSON.parseObject(jsonStr);
                    String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());

                    jsonObject.put("Trans_date", transDateStr);

                    // For new-API logins only: cdFlag comes from ReqReserved3 when the summary is
                    // non-empty, and is "e" otherwise. Only this branch refreshes jsonStr, so on
                    // other logins the receipt number is computed from MatchRule's original JSON,
                    // which still has the raw Trans_date.
                    if (ZrcDcBankBusinessConfig.isNewApi(bankDetailRequest.getAcnt().getBankLoginId(), RequestContext.get().getTenantId())) {
                        String cdFlag = jsonObject.getString("ReqReserved3");
                        if(!StringUtils.isEmpty(Trans_abstr)){
                            jsonObject.put("cdFlag",cdFlag);
                        }else {
                            jsonObject.put("cdFlag","e");
                        }
                        jsonStr = jsonObject.toJSONString();
                    }

                    // The stored JSON always comes from jsonObject, so it includes the rewritten
                    // Trans_date whichever branch ran.
                    detail.setJsonMap(jsonObject.toJSONString());

                    String receiptNo = MatchRule.getInstance().getReceiptNo(
                            bankDetailRequest.getAcnt().getAccNo(),
                            transDateStr,
                            jsonStr);

                    // Makes equal receipt numbers distinct within this reply. The first occurrence
                    // keeps the base value, later ones get -0001, -0002 and so on. The count is
                    // kept only for this call.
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
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回错误（%1$s）：%2$s", "TodayDetailImpl_4", "ebg-aqap-banks-zrc-dc", new Object[0]), retCode, errMsg));
        }
    }

    public String getDeveloper() {
        return "ht";
    }

    /**
     * Matches the opName sent by pack and the operation in the URI path.
     */
    public String getBizCode() {
        return "BSCurDetailOp";
    }


    public String getBizDesc() {
        return ResManager.loadKDString("当日明细请求", "TodayDetailImpl_3", "ebg-aqap-banks-zrc-dc", new Object[0]);
    }
}
