/*
 * Queries an account's transactions for a date range with transaction code YQ262, page by page.
 * The framework's current-page value holds the number of rows already read. pack asks for
 * PAGE_SIZE rows starting just after that count, and parse adds the rows received, stores the new
 * count and marks the last page. Each returned row becomes a DetailInfo with a debit or credit
 * amount, an optional sequence ID taken from the summary, and a detail number built from two row
 * fields.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.GRC_DC_Parser;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.ParserUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 账户交易明细查询（当日、历史；交易码代码中未见，此处自定 YQ262），分页：QISHBS 起始笔数、CXBISH 查询笔数，银行返回 ZONGBS 总笔数；
 * 当前页记已读笔数
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /** 每页查询笔数 */
    private static final int PAGE_SIZE = 20;

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        String accNo = bankDetailRequest.getAcnt().getAccNo();
        String startDate = bankDetailRequest.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String endDate = bankDetailRequest.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The signing text built below joins user number, account, start date and end date with
        // vertical bars and has no paging fields, so every page of one query signs the same text.
        Element body = PackerUtil.buildBody();
        JDomUtils.addChild(body, "ZHANGH", accNo);//账号
        JDomUtils.addChild(body, "HUOBDH", bankDetailRequest.getBankCurrency());//币种
        JDomUtils.addChild(body, "QISHRQ", startDate);//起始日期
        JDomUtils.addChild(body, "ZHZHRQ", endDate);//终止日期
        // The start position is one-based: on the first page readCount is 0, so the request starts
        // at row 1; after a page of 20 it starts at row 21.
        JDomUtils.addChild(body, "QISHBS", String.valueOf(readCount() + 1));//起始笔数
        JDomUtils.addChild(body, "CXBISH", String.valueOf(PAGE_SIZE));//查询笔数
        //原文：用户号|账号|起始日期|终止日期
        PackerUtil.setSignPlainText(body, RequestContextUtils.getBankParameterValue("userNo") + "|" + accNo + "|" + startDate + "|" + endDate);
        return PackerUtil.getPackedStr(getBizCode(), PackerUtil.buildRoot(body));
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String response) {
        Element root = GRC_DC_Parser.parseString2Root(response);
        BankResponseResult result = ParserUtil.paserHeadResponse(JDomUtils.getChildElement(root, "comm_head"));
        if (!result.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败，响应码：%1$s,响应信息：%2$s",
                    "DetailImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]), result.getResponseCode(), result.getBankMessage()));
        }
        Element body = JDomUtils.getChildElement(root, "main_data");
        // ZONGBS, the total row count for the whole range, must be present and numeric or
        // Integer.parseInt throws.
        int total = Integer.parseInt(JDomUtils.getChildTextTrim(body, "ZONGBS"));
        Element list = JDomUtils.getChildElement(body, "list");
        // A missing list element is treated as a page with no rows.
        List<Element> rows = list == null ? new ArrayList<>() : list.getChildren("row");
        // Example: with 45 rows in total, pages return 20, 20 and 5 rows, so read goes 20, 40, 45
        // and only the third page reaches the total.
        int read = readCount() + rows.size();
        logger.info("交易明细总笔数:" + total + "，已读笔数:" + read);
        setCurrentPage(read);
        // An empty page also ends paging, which stops the loop even when fewer rows arrive than
        // ZONGBS states.
        setLastPage(rows.isEmpty() || read >= total);

        String accNo = bankDetailRequest.getAcnt().getAccNo();
        List<DetailInfo> details = new ArrayList<>(rows.size());
        for (Element row : rows) {
            String transDate = row.getChildTextTrim("JIOYRQ");//交易日期
            String transTime = row.getChildTextTrim("JIOYSJ");//交易时间
            String tellerSeq = row.getChildTextTrim("GUIYLS");//柜员流水号
            String serialNo = row.getChildTextTrim("SERNUM");//序号
            String amount = row.getChildTextTrim("DAYIJE");//发生额
            String summary = row.getChildTextTrim("ZHAIYO");//摘要

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(accNo);
            detail.setAccName(bankDetailRequest.getAcnt().getAccName());
            detail.setCurrency(row.getChildTextTrim("HUOBDH"));
            detail.setOppAccNo(row.getChildTextTrim("DUIFZH"));
            detail.setOppAccName(row.getChildTextTrim("DUIFHM"));
            detail.setOppBankName(row.getChildTextTrim("DUIFHH"));
            // The running balance ZHHUYE is required in every row; blank text makes BigDecimal
            // throw.
            detail.setBalance(new BigDecimal(row.getChildTextTrim("ZHHUYE")));
            //借贷标志 D：借 C：贷
            if ("D".equalsIgnoreCase(row.getChildTextTrim("JIEDBZ"))) {
                detail.setDebitAmount(new BigDecimal(amount));
                detail.setCreditAmount(BigDecimal.ZERO);
            } else {
                // Any flag other than D in either case, including a blank one, is booked as a
                // credit.
                detail.setDebitAmount(BigDecimal.ZERO);
                detail.setCreditAmount(new BigDecimal(amount));
            }
            // When the summary contains the separator, BizNoUtil splits it into the ID stored as
            // the pay bank detail sequence ID and the remaining text. Otherwise the whole summary
            // becomes the explanation.
            if (StringUtils.isNotEmpty(summary) && summary.contains(BizNoUtil.EB_SEP)) {
                detail.setPayBankDetailSeqID(BizNoUtil.getId(summary));
                detail.setExplanation(BizNoUtil.getMsg(summary));
            } else {
                detail.setExplanation(summary);
            }
            detail.setTransDate(LocalDate.parse(transDate, DateTimeFormatter.BASIC_ISO_DATE));
            // Date and time are joined before parsing, so JIOYSJ must be exactly six digits in
            // HHmmss form for the fourteen-digit pattern to match.
            detail.setTransTime(LocalDateTime.parse(transDate + transTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // The detail number joins the teller sequence and the serial number, for example
            // teller sequence A1 and serial 3 give A1_3.
            detail.setBankDetailNo(tellerSeq + "_" + serialNo);

            // Keeps the row's raw identifying fields as a JSON string on the detail.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accNo", accNo);
            jsonObject.put("JIOYRQ", transDate);
            jsonObject.put("GUIYLS", tellerSeq);
            jsonObject.put("SERNUM", serialNo);
            jsonObject.put("DAYIJE", amount);
            detail.setJsonMap(jsonObject.toJSONString());
            details.add(detail);
        }
        return new EBBankDetailResponse(details);
    }

    /** 本次查询已读的笔数（首页为 0） */
    private int readCount() {
        // The current page is stored as text holding the rows read so far; empty means no page has
        // been read yet, so 0 is returned.
        String currentPage = getCurrentPage();
        return StringUtils.isEmpty(currentPage) ? 0 : Integer.parseInt(currentPage);
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "YQ262";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细查询", "DetailImpl_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }
}
