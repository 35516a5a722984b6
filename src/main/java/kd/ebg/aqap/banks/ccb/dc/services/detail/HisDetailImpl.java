/*
 * Fetches account transactions page by page for a date range and turns each entry into a
 * DetailInfo. Each record holds the debit or credit amount, the balance, the counterparty and a
 * JSON string of identifying fields. pack advances the page counter kept by the base class before
 * building the request. parse compares that same counter with TOTAL_PAGE to flag the last page, so
 * each pack must be followed by the parse of its own reply. A debit/credit flag other than 0 or 1
 * aborts the whole page with a service exception. TodayDetailImpl reuses all of this with its own
 * description.
 */
package kd.ebg.aqap.banks.ccb.dc.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Constants;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.aqap.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 活期账户明细查询(6WY101)：按页查询起止日期内的明细，页码从1开始，每页REC_IN_PAGE笔，查到TOTAL_PAGE页为止
 */
public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailImpl.class);

    /**
     * Sent as the page size in REC_IN_PAGE and also used as the initial capacity of each page's
     * result list.
     */
    public static final int REC_IN_PAGE = 100;

    @Override
    public boolean isSupportPage() {
        // Turns paging on; parse reports the end through setLastPage.
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The stored page is incremented before use, so a counter of 0 makes the request ask for
        // page 1, and the next call asks for page 2.
        int page = Integer.parseInt(getCurrentPage()) + 1;
        setCurrentPage(page);
        // The code is written literally rather than taken from getBizCode, so TodayDetailImpl
        // sends the same transaction code.
        Element header = CCB_DC_Packer.createTransactionHeader("6WY101", Sequence.gen16Sequence());
        Element txInfo = new Element(CCB_DC_Constants.TX_INFO);
        JDomUtils.addChild(txInfo, "ACC_NO", request.getAcnt().getAccNo());
        JDomUtils.addChild(txInfo, "START_DATE", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(txInfo, "END_DATE", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(txInfo, "PAGE", String.valueOf(page));
        JDomUtils.addChild(txInfo, "REC_IN_PAGE", String.valueOf(REC_IN_PAGE));
        return CCB_DC_Packer.packAll2XML(header, txInfo);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        ParserUtils.checkRspCode(response, CCB_DC_Constants.SUCCESS_CODE);
        Element txInfo = ParserUtils.getUnNullChildElement(root, CCB_DC_Constants.TX_INFO);
        int totalPage = Integer.parseInt(ParserUtils.checkUnNullableElement(txInfo, "TOTAL_PAGE"));
        // For example, page 3 with TOTAL_PAGE 3 gives 3 >= 3 and marks the last page; with
        // TOTAL_PAGE 0 the first page is already the last.
        setLastPage(Integer.parseInt(getCurrentPage()) >= totalPage);
        logger.info("明细第" + getCurrentPage() + "页，共" + totalPage + "页");

        List<DetailInfo> details = new ArrayList<>(REC_IN_PAGE);
        Element list = txInfo.getChild("DETAILLIST");
        // A reply without DETAILLIST counts as a page with no entries rather than an error.
        if (list == null) {
            return new EBBankDetailResponse(details);
        }
        for (Element detail : list.getChildren("DETAILINFO")) {
            String tranDate = ParserUtils.checkUnNullableElement(detail, "TRANDATE");
            String amount = ParserUtils.checkUnNullableElement(detail, "AMT");
            // 借贷标志 0:借(支出) 1:贷(收入)
            String flag = ParserUtils.checkUnNullableElement(detail, "FLAG1");
            DetailInfo info = new DetailInfo();
            info.setAccNo(request.getAcnt().getAccNo());
            info.setAccName(request.getAcnt().getAccName());
            info.setCurrency(request.getBankCurrency());
            info.setOppAccNo(detail.getChildTextTrim("ACC_NO2"));
            info.setOppAccName(detail.getChildTextTrim("ACC_NAME1"));
            info.setOppBankName(detail.getChildTextTrim("BANK_NAME"));
            // FLAG1 "0" puts AMT on the debit side and "1" on the credit side, and the other side
            // is set to zero; for example, FLAG1 1 with AMT 250.00 gives debit 0 and credit
            // 250.00.
            if ("0".equals(flag)) {
                info.setDebitAmount(new BigDecimal(amount));
                info.setCreditAmount(BigDecimal.ZERO);
            } else if ("1".equals(flag)) {
                info.setDebitAmount(BigDecimal.ZERO);
                info.setCreditAmount(new BigDecimal(amount));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回未知的借贷标识%s", "HisDetailImpl_0", "ebg-aqap-banks-ccb-dc", new Object[0]), flag));
            }
            // AMT1 is required and stored as the entry's balance.
            info.setBalance(new BigDecimal(ParserUtils.checkUnNullableElement(detail, "AMT1")));
            info.setExplanation(detail.getChildTextTrim("DET"));
            info.setTransDate(LocalDate.parse(tranDate, DateTimeFormatter.BASIC_ISO_DATE));
            // TRANDATE and TRANSTIME are joined and parsed as yyyyMMddHHmmss, so TRANSTIME must be
            // six digits: 143000 gives 14:30:00 on the TRANDATE day. A missing TRANSTIME adds the
            // text "null" and the parse throws.
            info.setTransTime(LocalDateTime.parse(tranDate + detail.getChildTextTrim("TRANSTIME"), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            info.setBankDetailNo(detail.getChildTextTrim("TRAN_FLOW"));

            // Identifying fields of the entry are collected into a JSON string and stored on the
            // detail with setJsonMap.
            JSONObject json = new JSONObject();
            json.put("accNo", info.getAccNo());
            json.put("oppAccNo", info.getOppAccNo());
            json.put("TRANDATE", tranDate);
            json.put("DET_NO", detail.getChildTextTrim("DET_NO"));
            json.put("TRAN_FLOW", detail.getChildTextTrim("TRAN_FLOW"));
            json.put("Amount", amount);
            json.put("cdFlag", flag);
            info.setJsonMap(json.toJSONString());
            details.add(info);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "ccb_dev";
    }

    @Override
    public String getBizCode() {
        return "6WY101";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史明细查询", "HisDetailImpl_1", "ebg-aqap-banks-ccb-dc", new Object[0]);
    }
}
