/*
 * Converts current-account and fixed-deposit messages between the generic request and response
 * entities, the bank-side request, and per-detail CurAndFixedInfo records. Submission requests are
 * validated detail by detail. A BankHeader is built from the generic header, and each detail is
 * turned into one info record carrying account data, the amount and an initial state. Response
 * conversions go the other way: each info becomes a CurAndFixedRespDetail, and the details are
 * wrapped in a body. All methods are static and keep no state; the submission conversion reads the
 * bank login id from the current EBContext.
 */
package kd.ebg.aqap.business.currentandfixed.util;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.CurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedReqBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRespBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CancelNotificationReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRespBody;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Holds only static conversions. The convert overloads are chosen by argument type. The query
 * response path is named convertQuery because it takes the same EBBankCurAndFixedResponse argument
 * as one of the convert overloads.
 */
public class CurAndFixedConvert {
    /**
     * Validates each request detail and maps it to a CurAndFixedInfo for the bank request. The
     * first invalid detail throws IllegalArgumentException from Preconditions, so no request is
     * returned for a batch with any bad detail. Header fields come from the generic header, and
     * the batch ids come from the body.
     */
    public static BankCurAndFixedRequest convert(CurrentAndFixedRequest request) {
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        CurrentAndFixedReqBody requestBody = request.getBody();
        EBHeader requestHeader = request.getHeader();

        requestHeader.getBankVersion();
        String subBizType = request.getHeader().getSubBizType();

        BankHeader header = new BankHeader();
        bankCurAndFixedRequest.setHeader(header);

        header.setBizType(request.getHeader().getBizType());
        // 通用请求报文中的LogBizSeqID同时设置给BankHeader的bizSeqID属性
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        header.setCustomerID(request.getHeader().getCustomId());
        header.setSubBizType(subBizType);
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());


        // An empty details list skips the loop and yields a request with an empty cafInfos list;
        // nothing rejects it.
        List<CurAndFixedReqDetail> details = request.getBody().getDetails();

        List<CurAndFixedInfo> infos = new ArrayList<>(1);
        // The context is read once, so every info in the batch gets the same bank login id from
        // it.
        EBContext context = EBContext.getContext();
        // Looked up once, because every detail shares the header's sub-business type. The
        // resulting code decides whether the notification-type check below runs.
        String code = CurAndFixedBizType.findCodeByName(subBizType).getCode();

        for (CurAndFixedReqDetail detail : details) {
            CurAndFixedInfo curAndFixedInfo = new CurAndFixedInfo();
            String accNo = detail.getAccNo();
            String accName = detail.getAccName();
            String acntBank = detail.getAcntBank();
            detail.getFixedAccNo();
            detail.getFixedAccName();
            detail.getFixedAcntBank();
            String amount = detail.getAmount();
            // The current account number, name and bank must all be non-blank. The fixed-account
            // fields are not validated anywhere in this method.
            Preconditions.checkArgument(StrUtil.isNotBlank(accNo), MultiLang.getAccountEmptyTip());
            Preconditions.checkArgument(StrUtil.isNotBlank(accName), MultiLang.getAccountNameEmptyTip());
            Preconditions.checkArgument(StrUtil.isNotBlank(acntBank), MultiLang.getAccountCnapEmptyTip());
            // Only when the code is "2" must the notification type be present and equal, ignoring
            // case, to "01" or "07". For example, "7" or "14" is rejected, and the error text
            // names these two values as the one-day and seven-day types. For any other code,
            // inftyp is accepted as it is, including null.
            if ("2".equalsIgnoreCase(code)) {
                String inftyp = detail.getInftyp();
                Preconditions.checkArgument(StrUtil.isNotBlank(inftyp), ResManager.loadKDString("通知类型不能为空","CurAndFixedConvert_0","ebg-aqap-business",new Object[0]));
                Preconditions.checkArgument(
                        ("01".equalsIgnoreCase(inftyp) || "07".equalsIgnoreCase(inftyp)),ResManager.loadKDString("通知类型有误,仅支持一天、七天通知类型","CurAndFixedConvert_1","ebg-aqap-business",new Object[0]));
            }

            // Here the amount is only checked for null. Its numeric form is checked by CheckUtil
            // further down, where the message argument labels the field in the error.
            Preconditions.checkArgument(Objects.nonNull(amount), ResManager.loadKDString("金额不能为空","CurAndFixedConvert_2","ebg-aqap-business",new Object[0]));
            // The account number is placed into the localized message through its %s placeholder,
            // so the error shows which account failed.
            Preconditions.checkArgument(CheckUtil.checkNumber(accNo), String.format(ResManager.loadKDString("活期账号包含非法字符。%s","CurAndFixedConvert_5","ebg-aqap-business",new Object[0]), accNo));

            // 请求金额校验
            BigDecimal checkedAmount = CheckUtil.checkBigDecimal(detail.getAmount(), ResManager.loadKDString("请求中的金额","CurAndFixedConvert_4","ebg-aqap-business",new Object[0]));
            // The bank request stores the string form of the checked BigDecimal, not the raw
            // request text.
            curAndFixedInfo.setAmount(checkedAmount.toString());
            // Message fields are set to empty strings rather than being left null.
            curAndFixedInfo.setErrorMsg("");
            curAndFixedInfo.setBackErrorMsg("");
            curAndFixedInfo.setBankMsg("");

            //region ------------ customID,batchSeqID,detailSeqId ----------------
            curAndFixedInfo.setCustomId(requestHeader.getCustomId());
            curAndFixedInfo.setBatchSeqId(requestBody.getBatchSeqId());
            curAndFixedInfo.setDetailSeqId(detail.getDetailSeqID());
            curAndFixedInfo.setDetailBizNo(detail.getDetailBizNo());
            // When StringUtils.isEmpty reports the request number as empty, an empty string is
            // stored; otherwise the detail's value is kept.
            if(StringUtils.isEmpty(detail.getReqNbr())){
                curAndFixedInfo.setReqNbr("");
            }else {
                curAndFixedInfo.setReqNbr(detail.getReqNbr());
            }

            curAndFixedInfo.setBackBankStatus("");
            curAndFixedInfo.setBankVersion("");

            //endregion
            curAndFixedInfo.setBankLoginId(context.getBankLoginID());
            curAndFixedInfo.setSubBizType(requestHeader.getSubBizType());
            //region ----------- 活期账号信息 -----------

            curAndFixedInfo.setFixedAccNo(detail.getFixedAccNo());
            curAndFixedInfo.setInftyp(detail.getInftyp());
            curAndFixedInfo.setAccNo(detail.getAccNo());
            curAndFixedInfo.setExplanation(detail.getExplanation());
            curAndFixedInfo.setDrawType(detail.getDrawType());
            curAndFixedInfo.setAccName(detail.getAccName());
            curAndFixedInfo.setAcntBank(detail.getAcntBank());
            curAndFixedInfo.setAcntBankNo(detail.getAcntBankNo());
            //endregion
            //region ----------- 定期账号信息-----------
            curAndFixedInfo.setFixedAccName(detail.getFixedAccName());
            curAndFixedInfo.setFixedAcntBank(detail.getFixedAcntBank());
            curAndFixedInfo.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            curAndFixedInfo.setDepositTermValue(detail.getDepositTermValue());
            curAndFixedInfo.setNextDepositType(detail.getNextDepositType());
            curAndFixedInfo.setNextDepositTermValue(detail.getNextDepositTermValue());
            //endregion
            //region ----------- 银行响应信息 -----------

            curAndFixedInfo.setOpenDate("");
            curAndFixedInfo.setCloseDate("");
            curAndFixedInfo.setRateDate("");
            curAndFixedInfo.setEndIntDate("");
            curAndFixedInfo.setEndDate("");

            curAndFixedInfo.setExpireOp("");

            curAndFixedInfo.setRate("");
            curAndFixedInfo.setFixInt("");

            curAndFixedInfo.setFixTaxInt("");
            curAndFixedInfo.setFixActInt("");
            curAndFixedInfo.setCloseInt("");

            // The record starts with numeric status 7 and the PACKAGED state's Chinese and English
            // names. The later response conversions read this numeric status again, and two of
            // them map it through CurAndFixedState.getEnumById.
            curAndFixedInfo.setStatus(7);
            curAndFixedInfo.setStatusMsg(CurAndFixedState.PACKAGED.getCnName());
            curAndFixedInfo.setStatusName(CurAndFixedState.PACKAGED.getEnName());

            curAndFixedInfo.setBankStatus("");
            curAndFixedInfo.setBankStatusMsg("");

            // Date and time come from two separate now() calls, so they can differ slightly. The
            // responses format the first as yyyyMMdd and the second as yyyyMMdd HH:mm:ss.
            curAndFixedInfo.setTranDate(LocalDateTime.now());
            curAndFixedInfo.setTranTime(LocalDateTime.now());
            curAndFixedInfo.setPriceNo(detail.getPriceNo());
            //转银企互联币种
            String currency = detail.getCurrency();
            // The request currency is converted to the bank's code here. The responses report the
            // header's bank currency, the passed iso value or the stored info currency instead.
            curAndFixedInfo.setCurrency(CurrencyUtils.convert2Bank(currency));

            infos.add(curAndFixedInfo);
        }
        // cafInfos keeps the order of the request details, and reqTime records when the conversion
        // ran.
        bankCurAndFixedRequest.setCafInfos(infos);
        bankCurAndFixedRequest.setReqTime(LocalDateTime.now());

        bankCurAndFixedRequest.setBatchSeqId(request.getBody().getBatchSeqId());
        bankCurAndFixedRequest.setBatchBizNo(request.getBody().getBatchBizNo());
        return bankCurAndFixedRequest;
    }

    /**
     * Maps a bank submission response back into the generic response, with one detail per
     * CurAndFixedInfo in the same order. No header is set on the result. Each detail's currency is
     * the response header's bank currency, not the info's own currency.
     */
    public static CurrentAndFixedResponse convert(EBBankCurAndFixedResponse response) {
        CurrentAndFixedResponse currentAndFixedResponse = new CurrentAndFixedResponse();
        List<CurAndFixedInfo> details = response.getDetails();

        String isoCurrency = response.getHeader().getBankCurrency();

        List<CurAndFixedRespDetail> res = new ArrayList<>(1);
        for (CurAndFixedInfo info : details) {
            CurAndFixedRespDetail rsp = new CurAndFixedRespDetail();


            rsp.setDetailSeqID(info.getDetailSeqId());
            rsp.setOpType(CAFUtil.getOpTyp(info.getSubBizType()));
            rsp.setAccNo(info.getAccNo());
            rsp.setAccName(info.getAccName());
            rsp.setAcntBank(info.getAcntBank());
            rsp.setAcntBankNo(info.getAcntBankNo());
            // 定期账户
            rsp.setFixedAcntBank(info.getFixedAcntBank());
            rsp.setFixedAcntBankNo(info.getFixedAcntBankNo());
            rsp.setCurrency(isoCurrency);
            // In this method inftyp is written both to FixedNo and to Advisef.
            rsp.setFixedNo(info.getInftyp());
            rsp.setAdvisef(info.getInftyp());
            rsp.setDepositTermValue(info.getDepositTermValue());
            rsp.setNextDepositTermValue(info.getNextDepositTermValue());
            // Requires tranDate and tranTime to be non-null; a null value throws
            // NullPointerException when it is formatted.
            rsp.setTranDate(info.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            rsp.setTranTime(info.getTranTime().format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss")));
            rsp.setOpenDate(info.getOpenDate());
            rsp.setCloseDate(info.getCloseDate());
            rsp.setEndIntDate(info.getEndIntDate());
            rsp.setRateDate(info.getRateDate());
            rsp.setEndDate(info.getEndDate());
            rsp.setRate(info.getRate());
            rsp.setFixInt(info.getFixInt());
            rsp.setFixTaxInt(info.getFixTaxInt());
            rsp.setFixActInt(info.getFixActInt());
            rsp.setCloseInt(info.getCloseInt());
            // Unlike the other two response conversions, this one passes the internal numeric
            // status through as text without mapping via EbStatus. For example, the initial 7
            // becomes "7".
            rsp.setStatus(String.valueOf(info.getStatus()));
            rsp.setStatusMsg(info.getStatusMsg());
            rsp.setBankStatus(info.getBankStatus());
            rsp.setBankStatusMsg(info.getBankStatusMsg());

            res.add(rsp);
        }
        CurrentAndFixedRespBody currentAndFixedRespBody = new CurrentAndFixedRespBody();
        currentAndFixedRespBody.setDetails(res);
        // The total count is the number of details as a string; three infos give "3".
        currentAndFixedRespBody.setTotalCount(res.size() + "");
        currentAndFixedRespBody.setBatchSeqId(response.getBatchSeqId());
        currentAndFixedResponse.setBody(currentAndFixedRespBody);
        return currentAndFixedResponse;

    }

    /**
     * Builds a generic response directly from stored infos, using iso as every detail's currency.
     * The header holds only a response time. That value is getNano() of the current time, a number
     * from 0 to 999,999,999.
     */
    public static CurrentAndFixedResponse convert(List<CurAndFixedInfo> curAndFixedInfos,String iso) {
        CurrentAndFixedResponse res = new CurrentAndFixedResponse();
        EBHeader header = new EBHeader();
        header.setResponseTime(LocalDateTime.now().getNano());
        res.setHeader(header);
        CurrentAndFixedRespBody body = new CurrentAndFixedRespBody();
        List<CurAndFixedRespDetail> details = new ArrayList<>(1);
        for (CurAndFixedInfo info : curAndFixedInfos) {
            CurAndFixedRespDetail curAndFixedRespDetail = new CurAndFixedRespDetail();
            curAndFixedRespDetail.setReqNbr(info.getReqNbr());
            curAndFixedRespDetail.setBatchSeqID(info.getBatchSeqId());
            curAndFixedRespDetail.setDetailBizNo(info.getDetailBizNo());
            curAndFixedRespDetail.setDetailSeqID(info.getDetailSeqId());
            curAndFixedRespDetail.setOpType(CAFUtil.getOpTyp(info.getSubBizType()));
            curAndFixedRespDetail.setAccNo(info.getAccNo());
            curAndFixedRespDetail.setAccName(info.getAccName());
            curAndFixedRespDetail.setFixedAccNo(info.getFixedAccNo());
            curAndFixedRespDetail.setAcntBank(info.getAcntBank());
            curAndFixedRespDetail.setAcntBankNo(info.getAcntBankNo());
            curAndFixedRespDetail.setFixedAccName(info.getFixedAccName());
            curAndFixedRespDetail.setFixedAcntBank(info.getFixedAcntBank());
            curAndFixedRespDetail.setFixedAcntBankNo(info.getFixedAcntBankNo());
            curAndFixedRespDetail.setCurrency(iso);
            // FixedNo is always empty in this method, while AdviseAccNo repeats the fixed account
            // number.
            curAndFixedRespDetail.setFixedNo("");
            curAndFixedRespDetail.setAdviseAccNo(info.getFixedAccNo());
            curAndFixedRespDetail.setAdvisef(info.getInftyp());
            curAndFixedRespDetail.setDepositTermValue(info.getDepositTermValue());
            curAndFixedRespDetail.setNextDepositType(info.getNextDepositType());
            curAndFixedRespDetail.setNextDepositTermValue(info.getNextDepositTermValue());
            curAndFixedRespDetail.setTranDate(info.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            curAndFixedRespDetail.setTranTime(info.getTranTime().format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss")));
            //银行响应信息
            curAndFixedRespDetail.setOpenDate(info.getOpenDate());
            curAndFixedRespDetail.setCloseDate(info.getCloseDate());
            curAndFixedRespDetail.setRateDate(info.getRateDate());
            curAndFixedRespDetail.setEndIntDate(info.getEndIntDate());
            curAndFixedRespDetail.setEndDate(info.getEndDate());
            curAndFixedRespDetail.setExpireOp(info.getExpireOp());
            curAndFixedRespDetail.setRate(info.getRate());
            curAndFixedRespDetail.setFixInt(info.getFixInt());
            curAndFixedRespDetail.setFixTaxInt(info.getFixTaxInt());
            curAndFixedRespDetail.setFixActInt(info.getFixActInt());
            curAndFixedRespDetail.setCloseInt(info.getCloseInt());

            // The numeric status is first resolved to a CurAndFixedState by id, then mapped to the
            // EBG status by EbStatus. The result is sent as its string form.
            curAndFixedRespDetail.setStatus(String.valueOf(EbStatus.convertBankState2EBG(CurAndFixedState.getEnumById(info.getStatus()))));
            curAndFixedRespDetail.setStatusMsg(info.getStatusMsg());
            curAndFixedRespDetail.setBankStatus(info.getBankStatus());
            curAndFixedRespDetail.setBankStatusMsg(info.getBankStatusMsg());

            curAndFixedRespDetail.setAccBal(info.getAccBal());
            curAndFixedRespDetail.setAmount(info.getAmount());

            details.add(curAndFixedRespDetail);
        }
        body.setDetails(details);
        // The body's batch ids are read from the first detail only. An empty list leaves them
        // unset, and get(0) is never reached on an empty list.
        if (!details.isEmpty()) {
            body.setBatchSeqId(details.get(0).getBatchSeqID());
            body.setBatchBizNo(details.get(0).getBatchSeqID());
        }
        res.setBody(body);
        return res;
    }

    /**
     * A status query passes only the batch sequence id to the bank request. No header and no infos
     * are set.
     */
    public static BankCurAndFixedRequest convert(QueryCurAndFixedRequest queryCurAndFixedRequest) {
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        String batchSeqId = queryCurAndFixedRequest.getBody().getBatchSeqId();
        queryCurAndFixedRequest.getBody().getDetailSeqID();
        bankCurAndFixedRequest.setBatchSeqId(batchSeqId);
        return bankCurAndFixedRequest;
    }

    // 将银行响应的报文转为通用响应报文
    public static QueryCurAndFixedResponse convertQuery(EBBankCurAndFixedResponse response) {
        QueryCurAndFixedResponse queryCurAndFixedResponse = new QueryCurAndFixedResponse();
        List<CurAndFixedInfo> details = response.getDetails();

        List<CurAndFixedRespDetail> res = new ArrayList<>(1);
        for (CurAndFixedInfo info : details) {
            CurAndFixedRespDetail rsp = new CurAndFixedRespDetail();

            rsp.setDetailSeqID(info.getDetailSeqId());
            rsp.setOpType(CAFUtil.getOpTyp(info.getSubBizType()));

            rsp.setReqNbr(info.getReqNbr());

            rsp.setAccNo(info.getAccNo());
            rsp.setAccName(info.getAccName());
            rsp.setAcntBank(info.getAcntBank());
            rsp.setAcntBankNo(info.getAcntBankNo());

            rsp.setFixedAccNo(info.getFixedAccNo());
            rsp.setFixedAcntBank(info.getFixedAcntBank());
            rsp.setFixedAcntBankNo(info.getFixedAcntBankNo());

            rsp.setCurrency(info.getCurrency());

            rsp.setAdvisef(info.getInftyp());
            rsp.setAdviseAccNo(info.getFixedAccNo());

            rsp.setDepositTermValue(info.getDepositTermValue());
            rsp.setNextDepositType(info.getNextDepositType() );
            rsp.setNextDepositTermValue(info.getNextDepositTermValue() );
            rsp.setExpireOp(info.getExpireOp() );

            // As in the other conversions, formatting requires non-null tranDate and tranTime on
            // every info.
            rsp.setTranDate(info.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            rsp.setTranTime(info.getTranTime().format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss")));
            rsp.setOpenDate(info.getOpenDate());
            rsp.setCloseDate(info.getCloseDate());
            rsp.setRateDate(info.getRateDate());
            rsp.setEndIntDate(info.getEndIntDate());
            rsp.setEndDate(info.getEndDate());

            rsp.setRate(info.getRate());
            rsp.setFixInt(info.getFixInt());
            rsp.setFixTaxInt(info.getFixTaxInt());
            rsp.setFixActInt(info.getFixActInt());
            rsp.setCloseInt(info.getCloseInt());

            rsp.setStatus(String.valueOf(EbStatus.convertBankState2EBG(CurAndFixedState.getEnumById(info.getStatus()))));
            rsp.setStatusMsg(info.getStatusMsg());
            rsp.setBankStatus(info.getBankStatus());
            rsp.setBankStatusMsg(info.getBankStatusMsg());

            rsp.setAccBal(info.getAccBal());
            rsp.setAmount(info.getAmount());

            // 查询结果返回
            if(!StringUtils.isEmpty(info.getNotifyId())){
                rsp.setNotifyId(info.getNotifyId());
            }

            res.add(rsp);
        }
        QueryCurAndFixedRespBody currentAndFixedRespBody = new QueryCurAndFixedRespBody();
        currentAndFixedRespBody.setDetails(res);
        // The total count is the size of the mapped list; an empty bank result gives "0".
        currentAndFixedRespBody.setTotalCount(res.size() + "");
        currentAndFixedRespBody.setBatchSeqId(response.getBatchSeqId());
        queryCurAndFixedResponse.setBody(currentAndFixedRespBody);
        return queryCurAndFixedResponse;
    }

    /**
     * Builds the bank request for cancelling notifications. Each detail becomes an info holding
     * only the fixed-account fields and the notify id. No detail is validated here, and no amount,
     * state, currency or sub-business type is set on the infos.
     */
    public static BankCurAndFixedRequest convert(CurrentAndFixedExRequest request) {
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedReqBody body = request.getBody();

        BankHeader header = new BankHeader();
        bankCurAndFixedRequest.setHeader(header);

        header.setBizType(request.getHeader().getBizType());
        // 通用请求报文中的LogBizSeqID同时设置给BankHeader的bizSeqID属性
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        header.setCustomerID(request.getHeader().getCustomId());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());

        // An empty details list produces a request with an empty cafInfos list.
        List<CancelNotificationReqDetail> details = body.getDetails();
        List<CurAndFixedInfo> infos = new ArrayList<>(1);

        for (CancelNotificationReqDetail detail : details) {
            CurAndFixedInfo curAndFixedInfo = new CurAndFixedInfo();

            // 定期账号信息
            curAndFixedInfo.setFixedAccNo(detail.getFixedAccNo());
            curAndFixedInfo.setFixedAcntBank(detail.getFixedAcntBank());
            curAndFixedInfo.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            curAndFixedInfo.setFixedAccName(detail.getFixedAccName());

            //取消时候的id号
            curAndFixedInfo.setNotifyId(detail.getNotifyId());

            infos.add(curAndFixedInfo);
        }
        bankCurAndFixedRequest.setHeader(header);
        bankCurAndFixedRequest.setCafInfos(infos);
        // Only batchSeqId is copied from the body. Unlike the submission conversion, reqTime and
        // batchBizNo stay unset.
        bankCurAndFixedRequest.setBatchSeqId(body.getBatchSeqId());
        return bankCurAndFixedRequest;
    }
}
