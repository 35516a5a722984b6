/*
 * Queries the bank for the current day's transaction details of one account and maps the reply
 * into DetailInfo records. pack sends the account and the fixed MIFS and MAFS values as operation
 * queryDailyCurrentList1_1Op, wrapped with the business sequence ID and a fresh session. parse
 * checks the response code and the returned account, then turns each opResultSet entry into a
 * detail. Each entry supplies only a time; the date comes from the server's clock. configFactory
 * sets the servlet path and header for the connection.
 */
package kd.ebg.aqap.banks.bosh.dc.service.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.login.LoginAndOut;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayDetailImpl extends AbstractDetailImpl implements IDetail {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);

    public TodayDetailImpl() {
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        // This must match the operation name passed to Packer.getCommonBizReqData in pack.
        return "queryDailyCurrentList1_1Op";
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("今日明细", "TodayDetailImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest request) {
        Element reqParam = new Element("ReqParam");
        BankAcnt acnt = request.getHeader().getAcnt();
        // Only the account is sent and no dates, because the operation covers the current day.
        JDomUtils.addChild(reqParam, "ACNO", acnt.getAccNo());
        JDomUtils.addChild(reqParam, "MIFS", "0");
        JDomUtils.addChild(reqParam, "MAFS", "9999999999.99");
        String squence = EBContext.getContext().getBizSeqID();
        String packAll = Packer.packAllInOne(squence, reqParam);
        // Line breaks are removed so the packed XML goes into the request data as one line.
        packAll = packAll.replaceAll("\r", "").replaceAll("\n", "");
        // login4GetSession is called on every pack, so every query carries a newly obtained
        // session.
        String session = LoginAndOut.login4GetSession();
        return Packer.getCommonBizReqData(session, "queryDailyCurrentList1_1Op", packAll);

    }


    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        BankResponse rsp = Parser.parseResponse(responseStr);
        String rspCode = rsp.getResponseCode();
        // Codes C6666 and 10510206 count as "no details" only when Parser.canSearBalance(request)
        // also holds; then an empty list is returned before checkRspCode runs.
        if (("C6666".equals(rspCode) || "10510206".equals(rspCode)) && Parser.canSearBalance(request)) {
            logger.info("银行返回响应码'C6666',认为没有交易明细发生");
            EBBankDetailResponse response = new EBBankDetailResponse();
            response.setDetails(Lists.newArrayListWithCapacity(1));
            return response;
        }

        ParserUtils.checkRspCode(rsp, "0");
        // The GBK reply is read through opRep, opResult and opResultSet with getChild, without
        // null checks.
        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");
        String ACNO = ParserUtils.getUnNullElementTextValue(opResult, "ACNO",
                ResManager.loadKDString("账号", "TodayDetailImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]));

        BankAcnt acnt = request.getHeader().getAcnt();
        // The returned ACNO must match the requested account exactly, or the reply is rejected.
        if (!ACNO.equals(acnt.getAccNo())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号%s", "TodayDetailImpl_9", "ebg-aqap-banks-bosh-dc", new Object[0]), acnt.getAccNo()) + String.format(ResManager.loadKDString("和银行返回账号%s不一致", "TodayDetailImpl_10", "ebg-aqap-banks-bosh-dc", new Object[0]), ACNO));
        }

        Element opResultSet = opRep.getChild("opResultSet");
        // Each child is one transaction, so an empty opResultSet gives an empty detail list.
        List<Element> list = opResultSet.getChildren();

        List<DetailInfo> details = new ArrayList<>(16);
        for (int i = 0; i < list.size(); i++) {
            Element element = list.get(i);

            // CDFG and FSJE must be present; the fields read with getChildTextTrim are null when
            // their tag is missing.
            String CDFG = ParserUtils.getUnNullElementTextValue(element, "CDFG",
                    ResManager.loadKDString("借贷方标志", "TodayDetailImpl_5", "ebg-aqap-banks-bosh-dc", new Object[0]));
            String FSJE = ParserUtils.getUnNullElementTextValue(element, "FSJE",
                    ResManager.loadKDString("交易金额", "TodayDetailImpl_6", "ebg-aqap-banks-bosh-dc", new Object[0]));
            String PATI = element.getChildTextTrim("PATI");
            String FSSJ = element.getChildTextTrim("FSSJ");
            String DFZH = element.getChildTextTrim("DFZH");
            String DFHM = element.getChildTextTrim("DFHM");
            String YUER = element.getChildTextTrim("YUER");
            String YOTU = element.getChildTextTrim("YOTU");
            String BEZH = element.getChildTextTrim("BEZH");

            DetailInfo detail = new DetailInfo();
            detail.setAccName(acnt.getAccName());
            detail.setAccNo(acnt.getAccNo());
            detail.setOppAccName(DFHM);
            detail.setOppAccNo(DFZH);

            String DebitFlag = "1";
            String CreditFlag = "2";
            BigDecimal amt = new BigDecimal(FSJE);
            // CDFG 1 with FSJE 80.00 sets debit 80.00 and credit 0.00, and CDFG 2 does the
            // reverse. Any other flag aborts the whole parse.
            if (DebitFlag.equals(CDFG)) {
                detail.setDebitAmount(amt);
                detail.setCreditAmount(new BigDecimal("0.00"));
            } else if (CreditFlag.equals(CDFG)) {
                detail.setCreditAmount(amt);
                detail.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回借贷方标志值异常(非%1$s/%2$s):%3$s", "TodayDetailImpl_11", "ebg-aqap-banks-bosh-dc", new Object[0]), CreditFlag, DebitFlag, CDFG));// 1,2 means debit,credit
            }

            // The balance stays unset when YUER is empty.
            if (!StringUtils.isEmpty(YUER)) {
                detail.setBalance(new BigDecimal(YUER));
            }

            LocalDateTime transTime = null;
            try {
                // The date is LocalDate.now() on the server, not a value from the reply. FSSJ
                // 10:25 becomes 1025, and appending 00 gives 102500, so FSSJ must hold exactly
                // hours and minutes. A null or otherwise shaped FSSJ fails here and is rethrown as
                // a service exception.
                transTime = LocalDateTime.parse(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + FSSJ.replaceAll(":", "") + "00", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                detail.setTransDate(transTime.toLocalDate());
                detail.setTransTime(transTime);
            } catch (Exception ex) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文中当日交易明细的日期不正确", "TodayDetailImpl_8", "ebg-aqap-banks-bosh-dc", new Object[0]), ex);
            }
            String bankDetailSeqId = null;
            // BEZH is checked before YOTU for a @KD reference. The prefix before @KD, kept to its
            // last 13 characters, is stored as KDRetFlag.
            if (!StringUtils.isEmpty(BEZH) && BEZH.indexOf("@KD") != -1) {
                bankDetailSeqId = BEZH.substring(0, BEZH.indexOf("@KD"));
                if (bankDetailSeqId.length() > 13) {
                    bankDetailSeqId = bankDetailSeqId.substring(bankDetailSeqId.length() - 13);
                }
                DetailSysFiled.set(detail, "KDRetFlag", bankDetailSeqId);
            } else if (!StringUtils.isEmpty(YOTU) && YOTU.indexOf("@KD") != -1) {
                bankDetailSeqId = YOTU.substring(0, YOTU.indexOf("@KD"));
                if (bankDetailSeqId.length() > 13) {
                    bankDetailSeqId = bankDetailSeqId.substring(bankDetailSeqId.length() - 13);
                }
                DetailSysFiled.set(detail, "KDRetFlag", bankDetailSeqId);
            }

            // YOTU is used as the explanation when present, with PATI as the fallback.
            if (!StringUtils.isEmpty(YOTU)) {
                detail.setExplanation(YOTU);
            } else {
                detail.setExplanation(PATI);
            }
            detail.setCurrency(request.getBankCurrency());

            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            // JYRQ_P here is the server-side transaction date as yyyyMMdd. rCDFG is D for flag 1
            // and C for flag 2, the only values that reach this point.
            jsonObject.put("JYRQ_P", LocalDateUtil.formatDate(detail.getTransDate(), "yyyyMMdd"));
            jsonObject.put("rCDFG", DebitFlag.equals(CDFG) ? "D" : "C");
            detail.setJsonMap(jsonObject.toJSONString());

            // The bank detail number is T24F, or null when that tag is absent.
            detail.setBankDetailNo(element.getChildTextTrim("T24F"));

            // The receipt number is built from the account, the transaction date and the JSON, so
            // it depends on the keys added above.
            String receiptNo = MatchRule.getInstance().getReceiptNo(acnt.getAccNo(), detail.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE), jsonObject.toJSONString());
            detail.setReceiptNo(receiptNo);
            details.add(detail);
        }
        EBBankDetailResponse response = new EBBankDetailResponse();
        response.setDetails(details);
        return response;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // After the parent's setup runs, requests go to /CM/APIReqServlet with User-Agent MSIE.
        factory.setUri("/CM/APIReqServlet");
        factory.setHttpHeader("User-Agent", "MSIE");
    }

}
