/*
 * Queries the bank for one account's past transaction details over a date range and turns the
 * reply into DetailInfo records. pack sends the account and the start and end dates as operation
 * queryHistoryCurrentList1_1Op, wrapped with the business sequence ID and a newly obtained
 * session. parse reads the GBK reply and checks the response code and the returned account. It
 * then maps each opResultSet entry to a detail with amounts, balance, timestamp, counterparty,
 * explanation, matching JSON and receipt number. configFactory sets the servlet path and header
 * these requests go out with.
 */
package kd.ebg.aqap.banks.bosh.dc.service.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.login.LoginAndOut;
import kd.ebg.aqap.banks.bosh.dc.utils.Packer;
import kd.ebg.aqap.banks.bosh.dc.utils.Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HistoryDetailImpl extends AbstractDetailImpl implements IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HistoryDetailImpl.class);

    public HistoryDetailImpl() {
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        // The same operation name is passed to Packer.getCommonBizReqData in pack, so the two
        // strings must stay in step.
        return "queryHistoryCurrentList1_1Op";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史明细", "HistoryDetailImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest request) {
        Element reqParam = new Element("ReqParam");
        JDomUtils.addChild(reqParam, "ACNO", request.getHeader().getAcnt().getAccNo());
        // BASIC_ISO_DATE writes each date as eight digits, yyyyMMdd, with no separators; nothing
        // here checks that the end date follows the start date.
        JDomUtils.addChild(reqParam, "QSRQ", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(reqParam, "ZZRQ", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // MIFS and MAFS are sent with the same fixed values on every request, whatever the
        // BankDetailRequest holds.
        JDomUtils.addChild(reqParam, "MIFS", "0");
        JDomUtils.addChild(reqParam, "MAFS", "9999999999.99");

        String squence = EBContext.getContext().getBizSeqID();
        String packAll = Packer.packAllInOne(squence, reqParam);
        // Carriage returns and line feeds are removed so the packed XML is a single line before it
        // is embedded in the request data.
        packAll = packAll.replaceAll("\r", "").replaceAll("\n", "");
        // A session is obtained through login4GetSession on every call to pack; the returned
        // string is the whole request body for the operation.
        String session = LoginAndOut.login4GetSession();
        return Packer.getCommonBizReqData(session, "queryHistoryCurrentList1_1Op", packAll);

    }


    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {

        BankResponse rsp = Parser.parseResponse(responseStr);
        String rspCode = rsp.getResponseCode();
        // Codes C6666 and 10510206 mean an empty result only when Parser.canSearBalance(request)
        // also holds. In that case an empty detail list is returned before checkRspCode runs;
        // otherwise those codes fall through to that check like any other code.
        if (("C6666".equals(rspCode) || "10510206".equals(rspCode)) && Parser.canSearBalance(request)) {
            logger.info("银行返回响应码'C6666',认为没有交易明细发生");
            EBBankDetailResponse response = new EBBankDetailResponse();
            response.setDetails(Lists.newArrayList());
            return response;
        }
        ParserUtils.checkRspCode(rsp, "0");

        // The reply is decoded as GBK, and opRep, opResult and opResultSet are read with getChild
        // without null checks.
        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");
        String ACNO = ParserUtils.getUnNullElementTextValue(opResult, "ACNO",
                ResManager.loadKDString("账号", "HistoryDetailImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]));

        BankAcnt acnt = request.getHeader().getAcnt();
        // The bank's ACNO must exactly equal the requested account number, or the whole reply is
        // rejected with both numbers in the message.
        if (!ACNO.equals(acnt.getAccNo())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("请求账号%s", "HistoryDetailImpl_14", "ebg-aqap-banks-bosh-dc", new Object[0]), acnt.getAccNo()) +
                            String.format(ResManager.loadKDString("和银行返回账号%s不一致", "HistoryDetailImpl_15", "ebg-aqap-banks-bosh-dc", new Object[0]), ACNO));
        }

        // Each child of opResultSet is one transaction, so an empty set yields a response with an
        // empty detail list.
        Element opResultSet = opRep.getChild("opResultSet");
        List<Element> list = opResultSet.getChildren();

        List<DetailInfo> details = new ArrayList<>(16);
        for (int i = 0; i < list.size(); i++) {
            Element element = list.get(i);
            // CDFG and FSJE are required through getUnNullElementTextValue; the other fields are
            // read with getChildTextTrim and are null when their tag is absent.
            String CDFG = ParserUtils.getUnNullElementTextValue(element, "CDFG",
                    ResManager.loadKDString("借贷方标志", "HistoryDetailImpl_5", "ebg-aqap-banks-bosh-dc", new Object[0]));
            String FSJE = ParserUtils.getUnNullElementTextValue(element, "FSJE",
                    ResManager.loadKDString("交易金额", "HistoryDetailImpl_6", "ebg-aqap-banks-bosh-dc", new Object[0]));
            String JYRQ = element.getChildTextTrim("JYRQ");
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
            detail.setCurrency(request.getBankCurrency());
            // FSJE must be a plain decimal string, or the BigDecimal constructor throws before the
            // flag is checked.
            BigDecimal amt = new BigDecimal(FSJE);
            // Only 1 and 2 are accepted. CDFG 1 with FSJE 150.00 sets debit 150.00 and credit
            // 0.00, CDFG 2 does the reverse, and any other value aborts the whole parse.
            if (DebitFlag.equals(CDFG)) {
                detail.setDebitAmount(amt);
                detail.setCreditAmount(new BigDecimal("0.00"));
            } else if (CreditFlag.equals(CDFG)) {
                detail.setCreditAmount(amt);
                detail.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("返回借贷方标志值异常(非%1$s/%2$s):%3$s", "HistoryDetailImpl_16", "ebg-aqap-banks-bosh-dc", new Object[0]),
                        CreditFlag, DebitFlag, CDFG));// 1,2 means debit,credit
            }

            // The balance is set only when YUER is non-empty, so an entry without YUER leaves the
            // balance unset.
            if (!StringUtils.isEmpty(YUER)) {
                detail.setBalance(new BigDecimal(YUER));
            }

            try {

                /*
                 * 日期去掉年、月、日；时间去掉冒号及时、分，不足六位时右补0，
                 * 再按yyyyMMddHHmmss解析
                 */
                JYRQ=JYRQ.replaceAll(ResManager.loadKDString("年","HistoryDetailImpl_8", "ebg-aqap-banks-bosh-dc", new Object[0]),"")
                        .replaceAll(ResManager.loadKDString("月","HistoryDetailImpl_9", "ebg-aqap-banks-bosh-dc", new Object[0]),"")
                        .replaceAll(ResManager.loadKDString("日","HistoryDetailImpl_10", "ebg-aqap-banks-bosh-dc", new Object[0]),"");
                // Colons and the localized hour and minute markers are removed, so 09:05 becomes
                // 0905.
                FSSJ = FSSJ.replaceAll(":", "")
                        .replaceAll(ResManager.loadKDString("时","HistoryDetailImpl_11", "ebg-aqap-banks-bosh-dc", new Object[0]),"")
                        .replaceAll(ResManager.loadKDString("分","HistoryDetailImpl_12", "ebg-aqap-banks-bosh-dc", new Object[0]),"");
                // Zeros are padded on the right and the string is cut to six characters to give
                // HHmmss, so 0905 becomes 090500.
                FSSJ = (FSSJ + "000000").substring(0, 6);

                // Once its year, month and day markers are stripped, JYRQ must be exactly
                // yyyyMMdd. Any failure in this block, including a null JYRQ or FSSJ, is rethrown
                // as a service exception about an invalid history date.
                LocalDateTime transTime = LocalDateTime.parse(JYRQ + FSSJ, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));

                detail.setTransDate(transTime.toLocalDate());
                detail.setTransTime(transTime);

            } catch (Exception ex) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文中历史交易明细的日期不合法", "HistoryDetailImpl_13", "ebg-aqap-banks-bosh-dc", new Object[0]), ex);
            }

            String bankDetailSeqId = null;
            // A reference ending in @KD is looked for first in BEZH and then in YOTU. The text
            // before @KD, cut to its last 13 characters, is stored as KDRetFlag;
            // ABCDEFGHIJKLMNOP@KD gives DEFGHIJKLMNOP.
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
            // The explanation uses YOTU when present and otherwise falls back to PATI, which may
            // itself be null.
            if (!StringUtils.isEmpty(YOTU)) {
                detail.setExplanation(YOTU);
            } else {
                detail.setExplanation(PATI);
            }
            detail.setCurrency(request.getBankCurrency());
            // The element's structured JSON gets two extra keys: JYRQ_P, which holds the date
            // digits left after stripping, and rCDFG. Only 1 or 2 reach this point, so rCDFG is D
            // for 1 and C for 2.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            jsonObject.put("JYRQ_P", JYRQ);
            jsonObject.put("rCDFG", DebitFlag.equals(CDFG) ? "D" : "C");
            detail.setJsonMap(jsonObject.toJSONString());


            detail.setBankDetailNo(element.getChildTextTrim("T24F"));


            // The receipt number is derived from the account, the yyyyMMdd transaction date and
            // the JSON with the added keys, so those keys must be put in first.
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
        // After the parent's configuration runs, requests go to /CM/APIReqServlet with User-Agent
        // set to MSIE.
        factory.setUri("/CM/APIReqServlet");
        factory.setHttpHeader("User-Agent", "MSIE");
    }

}
