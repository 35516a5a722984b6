/*
 * Fetches an account's bank transaction details through the DCTRSINF service and turns each
 * returned record into a DetailInfo. detail fetches every page for the request's start date, and
 * hisDetail repeats that paged fetch for each day in the range and merges the results. Each page
 * goes through pack, PostUtil.sendMsg, parse and then parseResult. parseResult writes the
 * inherited current-page and last-page state, which pack reads and the loop in detailWithPage
 * tests, so one instance must run these calls in that order. Records whose receipt numbers repeat
 * within one response get a counter suffix.
 */
package kd.ebg.aqap.banks.cmb.opa.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {

    /**
     * The logger is also passed to MsgPacker and MsgParser, so request and response logging goes
     * through it.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceMethod.class);

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        // Only the request's start date is queried; the end date is never read on this path.
        return detailWithPage(request);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        //按天循环
        LocalDate temp = LocalDate.from(request.getStartDate());
        // Collects every day from start to end inclusive: a three-day range gives three dates. If
        // start is after end, the list is empty and an empty response is returned.
        List<LocalDate> dates = new ArrayList<>(1);
        for (; temp.isBefore(request.getEndDate()) || temp.isEqual(request.getEndDate()); temp = temp.plusDays(1)) {
            dates.add(temp);
        }
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        for (LocalDate date : dates) {
            // This overwrites the caller's request, which ends up holding the last day as its
            // start date.
            request.setStartDate(date);
            // detailWithPage resets the paging state, so each day starts again at page "0".
            EBBankDetailResponse response = detailWithPage(request);
            detailInfos.addAll(response.getDetails());
        }
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) {
        // Any failure is wrapped as a service exception, including a non-success bank code and a
        // missing paging block.
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Builds the query body from the account number, the branch code from AreaCodeImpl, the
     * current page tag as trsseq and the start date formatted as yyyyMMdd. The head gets a new
     * sequence on every call, so each page request carries its own serial.
     */
    public String pack(BankDetailRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String branchNo = AreaCodeImpl.getInstance().getAreaCode(acnt);
        JSONObject ntqabinfy = new JSONObject();
        ntqabinfy.put("accnbr", accNo);
        ntqabinfy.put("bbknbr", branchNo);
        ntqabinfy.put("trsseq", getCurrentPage());
        ntqabinfy.put("trsdat", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        String bizCode = "DCTRSINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, ntqabinfy);
        return MsgPacker.getSendMsg(req, logger, bizCode);
    }

    private EBBankDetailResponse detailWithPage(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // The reset is needed because a previous run leaves lastPage true, and without it the next
        // day's loop would not run at all.
        setCurrentPage("0");//第一页
        setLastPage(false);
        // The loop stops only when parseResult marks the last page. Each pass sends pack's request
        // with the tag stored by the previous pass.
        while (!isLastPage()) {
            EBBankDetailResponse detailResponse = doBiz(request);
            detailInfos.addAll(detailResponse.getDetails());
        }
        return new EBBankDetailResponse(detailInfos);
    }

    public EBBankDetailResponse parse(BankDetailRequest req, String rspStr) {
        // Unwraps the raw bank reply before it is parsed as JSON.
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        return parseResult(req, rspStr);
    }

    public EBBankDetailResponse parseResult(BankDetailRequest req, String rspStr) {
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // On a non-success code the bank's message is thrown and the page state stays unchanged.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s",
                    "DetailImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        // Paging is updated before the details are read, so even a page with no records moves the
        // loop on. With cotflg "Y" and trsseq "3", the next tag is "4" and lastPage is false. With
        // cotflg "N", the tag is "N" and lastPage is true.
        String nextPageTag = getNextPageTage(rspStr);
        setLastPage(isLastPage(nextPageTag));
        setCurrentPage(nextPageTag);

        JSONObject root = JSONObject.parseObject(rspStr);
        JSONObject resp = root.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");

        // A missing or empty detail array returns an empty list, and the paging state is already
        // set.
        JSONArray ntqacinfz = body.getJSONArray("ntqactrsz2");
        List<DetailInfo> detailList = new ArrayList<>(1);
        if (ntqacinfz == null || ntqacinfz.size() == 0) {
            return new EBBankDetailResponse(detailList);
        }
        // The duplicate counter is new for each response, so suffixes only separate records within
        // one page.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);

        for (int i = 0; i < ntqacinfz.size(); i++) {
            JSONObject obj = ntqacinfz.getJSONObject(i);
            String etydat = obj.getString("etydat");//交易日期
            String etytim = obj.getString("etytim");//交易时间
            String explanation1 = obj.getString("naryur");//交易附言 同业务附言 自定义摘要 返回明细中有时会出现重复的情况，如果重复只取一次
            String trsamt = obj.getString("trsamt");//发生额
            String amtcdr = obj.getString("amtcdr");//金额方向（C-贷，D-借）
            String trsblv = obj.getString("trsblv");//交易后账户余额 可能未返回，请判断
            String nusage = obj.getString("nusage");//用途 交易时添加；交易附言(个性化附言) 交易时添加
            String explanation2 = obj.getString("busnar");//业务摘要
            String oppAccName = obj.getString("rpynam");//对账户名
            String oppAccNo = obj.getString("rpyacc");//对账户账号
            obj.getString("rpybbn");
            String oppAccBank = obj.getString("rpybnk");//对账户开户行，TRSCOD=PCRF(内部资金上划)/PCRR(内部资金下拨)时返回
            String groupAccNo = obj.getString("gsbacc");//领报账模式中，该字段记录实际收取资金的子账号
            String groupAccName = obj.getString("gsbnam");//领报账模式中，领报账主体账号
            String yurref = obj.getString("yurref");//银企直连业务参考号（16 位）、集团编号（后 16 位）、集团短号（后 6 位） 客户自定义输入yurref可以为KD_+明细id
            String refnbr = obj.getString("refnbr");//业务参考号，人行支付系统报文中域的业务参考号，如果有值，只需要传本字段。
            String trscod = obj.getString("trscod");//Trscod 交易代码（交易类型对以下几种值做判断解析
            String frmcod = obj.getString("frmcod"); //unq 唯一识别号 用于分户账查询
            DetailInfo detail = new DetailInfo();
            detail.setFrmcod(frmcod);
            detail.setCurrency(req.getHeader().getBankCurrency());
            // The direction decides which side holds the absolute amount: trsamt "-12.50" with D
            // gives a debit of 12.50 and a credit of zero. Any other direction, including none,
            // aborts the whole page.
            if ("D".equalsIgnoreCase(amtcdr)) {
                detail.setDebitAmount(new BigDecimal(trsamt).abs());
                detail.setCreditAmount(ParserUtils.ZERO);
            } else if ("C".equalsIgnoreCase(amtcdr)) {
                detail.setCreditAmount(new BigDecimal(trsamt).abs());
                detail.setDebitAmount(ParserUtils.ZERO);
            } else {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("招行返回的交易金额为空,TRSAMTD=null,TRSAMTC=null",
                                "DetailImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
            // When a group sub-account is present, it replaces the counterparty and the bank name
            // is blanked.
            if (StringUtils.isEmpty(groupAccNo)) {
                detail.setOppAccNo(oppAccNo);
                detail.setOppAccName(oppAccName);
                detail.setOppBankName(oppAccBank);
            } else {
                detail.setOppAccNo(groupAccNo);
                detail.setOppAccName(groupAccName);
                detail.setOppBankName("");
            }
            //归集上解
            if ("CSTD".equalsIgnoreCase(trscod)) {
                // CSTD and CSTC map to a fixed type whatever the direction. Codes not matched
                // below leave the transaction type unset.
                detail.setTransType("autotransup");
            } else if ("CSTC".equalsIgnoreCase(trscod)) {
                detail.setTransType("autotransdown");
            } else if ("CSTP".equalsIgnoreCase(trscod)) {
                //总分行
                if ("true".equalsIgnoreCase(BankBusinessConfig.isParent(req.getAcnt().getAccNo()))) {
                    // For CSTP the type depends on the direction and on whether
                    // BankBusinessConfig.isParent returns "true". On the parent account a debit is
                    // down and a credit is up, and on other accounts the mapping is reversed.
                    if ("D".equalsIgnoreCase(amtcdr)) {//总行借方
                        detail.setTransType("autotransdown");
                    } else if ("C".equalsIgnoreCase(amtcdr)) {//总行贷方
                        detail.setTransType("autotransup");
                    }
                } else {//分行
                    if ("D".equalsIgnoreCase(amtcdr)) {//分行借方
                        detail.setTransType("autotransup");
                    } else if ("C".equalsIgnoreCase(amtcdr)) {//分行贷方
                        detail.setTransType("autotransdown");
                    }
                }
            } else if ("CPAB".equalsIgnoreCase(trscod) || "CPAJ".equalsIgnoreCase(trscod)
                    || "AGRD".equalsIgnoreCase(trscod)) {
                //细端退单
                detail.setTransType("refund");
            }
            // Every "KINGDEE" is removed and then the first three characters are dropped: "KD_123"
            // gives "123". The id is exact only when the reference starts with "KD_".
            if (yurref != null && yurref.indexOf("KD_") != -1) {
                yurref = yurref.replaceAll("KINGDEE", "");
                String bankDetailSeqId = yurref.substring("KD_".length());
                detail.setPayBankDetailSeqID(bankDetailSeqId);
            }
            // The bank reference number serves as both the business reference and the bank detail
            // number.
            detail.setBizRefNo(refnbr);
            //添加流水号
            detail.setBankDetailNo(refnbr);
            LocalDateTime transTime = null;
            // A missing date fails the page. A missing time defaults to midnight, and etytim
            // "093015" gives 09:30:15. The combined text must be exactly yyyyMMddHHmmss, otherwise
            // the parse error is wrapped and thrown.
            if (StringUtils.isEmpty(etydat)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文的交易日期为空",
                        "DetailImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]));
            } else {
                try {
                    if (StringUtils.isEmpty(etytim)) {
                        transTime = LocalDateTime.parse(etydat + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    } else {
                        transTime = LocalDateTime.parse(etydat + etytim, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    }
                } catch (Exception e) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易日期转换异常%s",
                            "DetailImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]), e.getMessage()), e);
                }
            }
            detail.setTransTime(transTime);
            // BASIC_ISO_DATE reads the same yyyyMMdd value that was checked above.
            detail.setTransDate(LocalDate.parse(etydat, DateTimeFormatter.BASIC_ISO_DATE));
            // The balance is set only when the bank returns one; otherwise DetailInfo keeps its
            // default.
            if (!StringUtils.isEmpty(trsblv)) {
                detail.setBalance(new BigDecimal(trsblv));
            }
            //交易附言 和 自定义摘要会都会出现，但是可能重复，只取一次
            String explanation = "";
            // When the business summary and the postscript are equal, one copy is kept. Otherwise
            // catWithSpace joins them, with the business summary first.
            if (StringUtils.equals(explanation2, explanation1)) {
                explanation = explanation2;
            } else {
                explanation = StringUtils.catWithSpace(explanation2, explanation1);
            }
            detail.setExplanation(explanation);
            detail.setUseCn(nusage);
            // The raw record JSON is stored and also fed, with the account and transaction date,
            // into MatchRule to derive the receipt number.
            String jsonStr = obj.toJSONString();
            detail.setJsonMap(jsonStr);
            // 设置流水号
            String accNo = req.getHeader().getAcnt().getAccNo();
            String transDate = LocalDateUtil.formatDate(detail.getTransDate());
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);

            // 相同流水号加序号
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }

            detail.setReceiptNo(receiptNo);
            detailList.add(detail);
        }
        logger.info("解析到的明细数量为：" + detailList.size());
        return new EBBankDetailResponse(detailList);
    }


    /**
     * Reads the first entry of ntrbptrsz1. With cotflg "Y", trsseq plus one is returned, so "0"
     * becomes "1". Otherwise cotflg itself is returned ("N", empty or null), which isLastPage
     * treats as the end. A non-numeric trsseq throws and is wrapped by doBiz.
     */
    private String getNextPageTage(String rspStr) {
        JSONObject root = JSONObject.parseObject(rspStr);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntrbptrsz1 = body.getJSONArray("ntrbptrsz1");
        JSONObject first = (JSONObject) ntrbptrsz1.get(0);
        String cotflg = first.getString("cotflg"); //是否有后续报文标志 Y-有 N或空-无
        String trsseq = first.getString("trsseq");//交易明细检索指针 1应答报文中的“交易明细检索指针”为应研发需求返回每一页的交易方向。 2本接口最小支持单页百笔，当某一方向交易数超过单页百笔报文限制时，将采取多页应答方式。 3当指定了交易方向（last_etytim非空），代表下笔交易明细的起始时间(精确到小数后3位，单位为毫秒)，调用者可在本域填入应答报文中“交易明细检索指针”域中上次返回的值以继续查询下笔交易。 4当未指定交易方向（last_etytim为空），代表下笔交易明细查询的页序号，取值范围为0至999（初次查询时填0，翻页时按1，2，……999的顺序循环使用），调用者可在本域填入应答报文中“交易明细检索指针”域上次返回的值以继续查询下笔交易。 注：若不填，默认每个交易方向至多返回 20 条记录。
        if ("Y".equalsIgnoreCase(cotflg)) {
            Integer nextPage = Integer.parseInt(trsseq) + 1;
            return nextPage.toString();
        } else {
            return cotflg;
        }
    }

    /**
     * Returns true for "N" in any case, null or empty. Any other tag, such as a page number, means
     * another request follows.
     */
    private boolean isLastPage(String pageTag) {
        if ("N".equalsIgnoreCase(pageTag) || StringUtils.isEmpty(pageTag)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // This matches the service code that pack places in the head.
        return "DCTRSINF";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("5.1.7账户交易信息查询(DCTRSINF)",
                "DetailImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form content type is added on top of the superclass's factory setup.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
