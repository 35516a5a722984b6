/*
 * Queries a wallet's transaction details page by page and converts each usable record into a
 * DetailInfo. detail and hisDetail both run processDetail, which calls doBiz once per page
 * starting at page 1 and raises the page counter after each call. packDetail sends the current
 * page number in every request. parseDetail is the only shown code that sets the last-page flag to
 * true, which happens on a no-records message, an error code, a zero or empty remaining count, or
 * a zero record count. The record rows are read from a batch file that the reply names, not from
 * the message body.
 */
package kd.ebg.aqap.banks.abc.ecny.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayDetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);

    @Override
    public String pack(BankDetailRequest request) {
        String requestStr = packDetail(request);
        return requestStr;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // Only the account is passed on; the dates in the request are used only when packing.
        List<DetailInfo> detailInfos = parseDetail(request.getAcnt(), responseStr);
        return new EBBankDetailResponse(detailInfos);
    }

    // 当日明细
    public EBBankDetailResponse detail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    // 历史明细
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        // Runs the same paging loop as detail; the start and end dates carried by the request are
        // what packDetail sends.
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    private List<DetailInfo> processDetail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // The page counter and the last-page flag are reset on every call, so one instance can
        // serve repeated queries.
        setCurrentPage(1);
        boolean lastPage = false;
        setLastPage(lastPage);

        while (!lastPage) {
            // A null response or null detail list adds nothing, but the page still advances.
            EBBankDetailResponse response = this.doBiz(request);
            if (!Objects.isNull(response) && !Objects.isNull(response.getDetails())) {
                detailInfos.addAll(response.getDetails());
            }
            // getCurrentPage yields text, so it is parsed before adding one; page 3 becomes 4
            // here.
            setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
            // The loop ends only once the flag is true. In the shown code, parseDetail is what
            // sets it.
            lastPage = isLastPage();
        }

        return detailInfos;
    }

    @Override
    public String getDeveloper() {
        return "ming hua";
    }

    @Override
    public String getBizCode() {
        return "CMRB24";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("钱包明细查询", "TodayDetailImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // Every detail request is accepted, parent wallet or sub-wallet alike.
        return true;
    }

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    private String packDetail(BankDetailRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        LocalDate startDate = rqst.getStartDate();
        LocalDate endDate = rqst.getEndDate();

        Element root = ABC_DC_Packer.createABCRoot4New("CMRB24", Sequence.genSequence());

        Element corp = JDomUtils.addChild(root, "Dcep");
        JDomUtils.addChild(corp, "walletId", acnt.getAccNo());
        // Both dates go out in yyyyMMdd form through BASIC_ISO_DATE.
        JDomUtils.addChild(corp, "startDate", startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(corp, "endDate", endDate.format(DateTimeFormatter.BASIC_ISO_DATE));

        // The page number set by processDetail is sent, beginning at 1.
        JDomUtils.addChild(corp, "recordPage", getCurrentPage() + "");
        JDomUtils.addChild(corp, "rowNum", "20");
        JDomUtils.addChild(corp, "traceType", "TR00");

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    private List<DetailInfo> parseDetail(BankAcnt acnt, String rspStr) {
        List<DetailInfo> detailList = new ArrayList<>(16);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        {
            // This text is checked before the response code, so a no-records reply ends paging
            // with an empty list whatever code it carries.
            String RespInfo = root.getChildTextTrim("RespInfo");
            if ("无满足条件的记录".equals(RespInfo)) {
                setLastPage(true);// 没有记录也要设置为最后一页
                return detailList;
            }
        }
        if (!"0000".equals(rsp.getResponseCode())) {
            // Paging is marked finished before the failure is thrown.
            setLastPage(true);
            String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%1$s %2$s", "TodayDetailImpl_2", "ebg-aqap-banks-abc-ecny", new Object[0]),
                    StringUtils.catWithSpace(rsp.getResponseCode(), rsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element Dcep = root.getChild("Dcep");
        // An empty remaining count, or one at zero or below, makes this the last page, but the
        // records on this page are still parsed below.
        String remainNum = Dcep.getChildText("remainNum");
        if (StringUtils.isEmpty(remainNum)) {
            setLastPage(true);
        } else {
            int remain = Integer.parseInt(remainNum);
            if(remain <= 0){
                setLastPage(true);
            }
        }
        Element cme = root.getChild("Cme");
        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        int recordNum = Integer.parseInt(recordNumStr);
        // A record count of zero also ends paging, and no batch file is read.
        if (0 == recordNum) {
            setLastPage(true);
            return detailList;
        }

        String[] splits = new String[0];
        {
            Element cmp = root.getChild("Cmp");
            String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
            // The records come back as one flat array, each record using fieldNum consecutive
            // entries.
            splits = ResponseFileUtils.getDetailRspRecords(fileName, Sequence.genSequence());
        }

        int fieldNum = Integer.parseInt(fieldNumStr);
        // With fieldNum 10, record i = 2 starts at index 20: date at 21, counterparty account at
        // 22, amount at 24, status at 27 and transaction sequence at 28.
        for (int i = 0; i < recordNum; i++) {
            String accNo = splits[fieldNum * i + 0];
            String dateStr = splits[fieldNum * i + 1];
            String oppAccNo = splits[fieldNum * i + 2];
            String oppAccName = splits[fieldNum * i + 3];
            String amountStr = splits[fieldNum * i + 4];
            String TrType = splits[fieldNum * i + 5];
            String PostScript = splits[fieldNum * i + 6];
            String status = splits[fieldNum * i + 7];
            String transSeq = splits[fieldNum * i + 8];

            // Records with any other status are skipped entirely.
            if ("TS01".equals(status) || "TS03".equals(status)) {// TS01正常，TS03抹账/冲正，TS99失败
                DetailInfo detail = new DetailInfo();
                detail.setCurrency(acnt.getCurrency());
                BigDecimal amout = null;
                if (StringUtils.isEmpty(amountStr)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行报文格式错误,交易金额为空", "TodayDetailImpl_3", "ebg-aqap-banks-abc-ecny", new Object[0]));
                }
                // CNY+0.00/CNY-1006847912471.12
                amout = new BigDecimal(amountStr.trim().substring(3));
                BigDecimal orgAmt = amout;

                BigDecimal targetAmt = orgAmt;
                // The sign after the prefix picks the side. CNY+ makes a credit of the absolute
                // value with a zero debit; anything else makes a debit, so -1006.12 becomes a
                // debit of 1006.12.
                if (amountStr.startsWith("CNY+")) {
                    targetAmt = targetAmt.abs();
                    detail.setCreditAmount(targetAmt);
                    detail.setDebitAmount(new BigDecimal("0.00"));
                } else {
                    targetAmt = targetAmt.abs();
                    detail.setDebitAmount(targetAmt);
                    detail.setCreditAmount(new BigDecimal("0.00"));
                }
                detail.setOppAccNo(oppAccNo);
                detail.setOppAccName(oppAccName);
                detail.setExplanation(PostScript);
                try {
                    // The date field must hold 14 digits in yyyyMMddHHmmss form. Any parse failure
                    // is rethrown as a service exception carrying its message.
                    LocalDateTime transTime = LocalDateTime.parse(dateStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    detail.setTransTime(transTime);
                    // dateStr now keeps only its yyyyMMdd part, and that shorter value is what the
                    // receipt JSON below stores.
                    dateStr = dateStr.substring(0, 8);
                    LocalDate transDate = LocalDate.parse(dateStr, DateTimeFormatter.BASIC_ISO_DATE);
                    detail.setTransDate(transDate);
                } catch (Exception e) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化交易时间出现异常：%s", "TodayDetailImpl_4", "ebg-aqap-banks-abc-ecny", new Object[0]), e.getMessage()));
                }
                DetailSysFiled.set(detail, "TrType", TrType);
                // This replaces the account currency set earlier, so every detail carries CNY.
                detail.setCurrency("CNY");//账面上是CNY
                detailList.add(detail);
                // The date, the raw amount text such as CNY+0.00, and the bank's transaction
                // sequence are stored as a JSON string on the detail.
                JSONObject receiptJson = new JSONObject();// 回单实体添加验证信息
                receiptJson.put("transDate", dateStr);
                receiptJson.put("amountStr", amountStr);
                receiptJson.put("transSeq", transSeq);
                detail.setJsonMap(receiptJson.toJSONString());
            }
        }
        return detailList;
    }

}
