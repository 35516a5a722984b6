/*
 * Builds a transaction-detail query for one account and date range, and turns the bank's XML reply
 * into DetailInfo records. pack wraps a DETAIL header from HSBL_DC_Packer and one request list in
 * a "simulator" root. parse checks the reply's header code, then the body status code, and maps
 * each returned list element to a DetailInfo. Each DetailInfo takes its account number, name and
 * bank name from the request's account. A wrong account, a bad time, an unknown debit/credit flag
 * or a missing required field aborts the whole parse with a service exception; the row is not
 * skipped.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    @Override
    public boolean match(BankDetailRequest request) {
        // Only the bank configuration decides; the request is not inspected, and "file" or "File"
        // also match.
        return BankBusinessConfig.getDetailMethod().equalsIgnoreCase("FILE");
    }

    public String getDeveloper() {
        return "detail_dev";
    }

    /**
     * 银行指令报文打包方法
     *
     * @param rqst 由其提供查询详细请求需要的数据
     * @return 银行指令报文字符串
     */
    public String pack(BankDetailRequest rqst) {
        Element simulator = JDomUtils.createRoot("simulator");
        Element head = HSBL_DC_Packer.createHead("DETAIL");
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        // reqCount is fixed at 1 because exactly one list block follows for the single requested
        // account.
        JDomUtils.addChild(reqPara, "reqCount", "1");
        Element list = JDomUtils.addChild(reqPara, "list");
        JDomUtils.addChild(list, "acntNo", rqst.getAcnt().getAccNo());
        // Both dates are sent as eight-digit year-month-day text with no separators, matching the
        // txDate layout parse expects back.
        JDomUtils.addChild(list, "beginDate", DateUtil.formatDate(rqst.getStartDate(), "yyyyMMdd"));
        JDomUtils.addChild(list, "endDate", DateUtil.formatDate(rqst.getEndDate(), "yyyyMMdd"));
        JDomUtils.addChild(list, "acntType", "");
        JDomUtils.addChild(list, "currency", rqst.getBankCurrency());
        JDomUtils.addChild(list, "txType", "all");
        // The same request-context charset is used to read the reply in parse, so both directions
        // agree on encoding.
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    /**
     * 银行响应报文处理方法
     *
     * @param rqst    其中一并给出rspStr对应请求的数据,若业务需要可以自己处理
     * @param rspStr 银行响应报文字符串
     * @return 流水明细对象
     */
    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {
        // The capacity is only a sizing hint; this list is returned even when no rows arrive.
        List<DetailInfo> detailList = new ArrayList<>(16);
        BankAcnt acnt = rqst.getAcnt();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        // This is the first of two checks: this one is the header code from parseHeader, and the
        // second is the business status inside body. Both must equal BIZ_SUCCESS, ignoring case.
        if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败,%1$s,%2$s", "DetailImpl_25", "ebg-aqap-banks-hsbl-dc", new Object[0]),rsp.getResponseCode(),rsp.getResponseMessage()));
        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "DetailImpl_8", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        // msg is optional and is used only in the failure message below.
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"BIZ_SUCCESS".equalsIgnoreCase(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败,%1$s,%2$s", "DetailImpl_25", "ebg-aqap-banks-hsbl-dc", new Object[0]),ReturnCode,ReturnMsg));
        }
        List lists = rspPara.getChildren("list");
        // A reply with no list elements means no transactions and yields an empty response rather
        // than an error.
        if (null == lists || lists.size() < 1) {
            return new EBBankDetailResponse(detailList);
        }
        for (int i = 0; i < lists.size(); i++) {
            Element list = (Element) lists.get(i);
            String acntNo = JDomUtils.getChildTextTrimNotNull(list, "acntNo", ResManager.loadKDString("付款账号", "DetailImpl_9", "ebg-aqap-banks-hsbl-dc", new Object[0]));
            // Every row must belong to the requested account, compared ignoring case; one foreign
            // row fails the whole batch.
            if (!acnt.getAccNo().equalsIgnoreCase(acntNo)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细查询，返回账号[%1$s]和请求账号[%2$s]不一致。", "DetailImpl_28", "ebg-aqap-banks-hsbl-dc", new Object[0]),acntNo,acnt.getAccNo()));
            }
            String txDate = JDomUtils.getChildTextTrimNotNull(list, "txDate", ResManager.loadKDString("交易日期", "DetailImpl_13", "ebg-aqap-banks-hsbl-dc", new Object[0]));
            String txTime = JDomUtils.getChildTextTrimNotNull(list, "txTime", ResManager.loadKDString("交易时间", "DetailImpl_14", "ebg-aqap-banks-hsbl-dc", new Object[0]));

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acnt.getAccNo());
            detail.setAccName(acnt.getAccName());
            detail.setBankName(acnt.getBankName());

            try {
                // TransDate comes from txDate alone, while TransTime parses txDate+txTime as
                // yyyyMMddHHmmss, so txTime must be six digits. For example, txTime "093000" gives
                // 09:30:00 on that day. The result is converted through an Instant using the JVM's
                // default zone.
                detail.setTransDate(LocalDate.parse(txDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
                detail.setTransTime(LocalDateTime.ofInstant(DateTimeUtils.parseDate(txDate + txTime, "yyyyMMddHHmmss").toInstant(), ZoneId.systemDefault()));
            } catch (Exception e) {
                // Any failure in either parse is wrapped, keeping the cause, and both raw strings
                // are reported side by side.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细时间格式不正确。期待返回格式(yyyyMMddHHmmss)数据和实际返回数据[%1$s%2$s]不一致.", "DetailImpl_29", "ebg-aqap-banks-hsbl-dc", new Object[0]),txDate,txTime), e);
            }

            String cdFlag = JDomUtils.getChildTextTrimNotNull(list, "cdFlag", ResManager.loadKDString("借贷标识", "DetailImpl_17", "ebg-aqap-banks-hsbl-dc", new Object[0]));
            String Amount = JDomUtils.getChildTextTrimNotNull(list, "txAmt", ResManager.loadKDString("交易金额", "DetailImpl_18", "ebg-aqap-banks-hsbl-dc", new Object[0]));
            // CREDIT puts the amount in creditAmount and zero in debitAmount, and DEBIT does the
            // reverse. Any other flag fails, so every stored row has exactly one non-zero side.
            // txAmt text goes straight to the BigDecimal constructor.
            if ("CREDIT".equalsIgnoreCase(cdFlag)) {
                detail.setCreditAmount(new BigDecimal(Amount));
                detail.setDebitAmount(BigDecimalHelper.ZERO);
            } else if ("DEBIT".equalsIgnoreCase(cdFlag)) {
                detail.setCreditAmount(BigDecimalHelper.ZERO);
                detail.setDebitAmount(new BigDecimal(Amount));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细返回未知的'借贷标志':%s,无法确定该笔交易的借贷类型。", "DetailImpl_30", "ebg-aqap-banks-hsbl-dc", new Object[0]),cdFlag));
            }

            // Currency is taken per row from the reply, not from the request's bank currency.
            String txCurrency = JDomUtils.getChildTextTrimNotNull(list, "currency", ResManager.loadKDString("币种", "DetailImpl_21", "ebg-aqap-banks-hsbl-dc", new Object[0]));
            detail.setCurrency(txCurrency);
            String balance = JDomUtils.getChildTextTrim(list, "balance");
            // balance is optional; when absent or empty the detail's balance is left unset.
            if (!StringUtils.isEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }
            String oppAcntNo = JDomUtils.getChildTextTrim(list, "oppAcntNo");
            String oppAcntName = JDomUtils.getChildTextTrim(list, "oppAcntName");
            String oppBankName = JDomUtils.getChildTextTrim(list, "oppBankName");
            detail.setOppAccNo(oppAcntNo);
            detail.setOppAccName(oppAcntName);
            detail.setOppBankName(oppBankName);
            String explanination = JDomUtils.getChildTextTrim(list, "explanation");
            detail.setExplanation(explanination);
            String relationId = JDomUtils.getChildTextTrim(list, "relationId");
            String transType = JDomUtils.getChildTextTrim(list, "transType");
            // relationId is recorded as the KDRetFlag system field only when all of these hold: it
            // is non-empty, starts with "kd", is exactly 10 characters, and transType is not NCHG
            // (ignoring case). For example, "kd12345678" qualifies, but "kd123" does not.
            if (!StringUtils.isEmpty(relationId) && relationId.startsWith("kd") && relationId.length() == 10 && !"NCHG".equalsIgnoreCase(transType)) {
                DetailSysFiled.set(detail, "KDRetFlag", relationId);
            }
            detailList.add(detail);
        }

        return new EBBankDetailResponse(detailList);
    }

    /**
     * Same code that pack passes to createHead for the message header.
     */
    public String getBizCode() {
        return "DETAIL";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("明细查询","DetailImpl_22","ebg-aqap-banks-hsbl-dc");
    }
}
