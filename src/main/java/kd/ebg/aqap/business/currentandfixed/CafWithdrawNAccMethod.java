/*
 * Takes a request for a direct withdrawal from a notice deposit, checks it, stores it and hands it
 * off for asynchronous submission to the bank. executeClientRequest first checks the request
 * structure, batch number and per-detail business numbers. transform then turns the details into
 * CurAndFixedInfo records, which must match exactly one earlier record with the same reqNbr. When
 * a notifyId is given, the amount must also match the notice record. Records are pre-treated,
 * grouped, inserted and submitted under a customId_batchSeqID cache key. The reply built from the
 * records is reshaped by convert into the withdraw-specific response type.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.currentandfixed.util.CheckUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedReqBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedRespBody;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.WithdrawFromNAccReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.WithdrawFromNAccRespDetail;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class CafWithdrawNAccMethod implements EBServiceMethod<CurrentAndFixedExRequest, CurrentAndFixedExResponse> {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CafWithdrawNAccMethod.class);

    @Override
    public CurrentAndFixedExResponse executeClientRequest(CurrentAndFixedExRequest currentAndFixedExRequest, EBContext ebContext) throws MalformedURLException {
        String bankVersionID = ebContext.getBankVersionID();
        // Clearing before initialising keeps MDC values left on this thread by an earlier request
        // out of this request's logs.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(); //初始化 MDC
        MDC.put("bussiness_type","bussiness_process");

        // Declared outside the try so it is definitely assigned for the cache key and the log line
        // after the checks.
        String batchSeqID = ""; //业务批次号
        try {
            // checkStructure must run first, because the next line dereferences the body and
            // checkBizNo iterates the details list.
            checkStructure(currentAndFixedExRequest);
            batchSeqID = currentAndFixedExRequest.getBody().getBatchSeqId();
            checkBatchSeqIDUnique(batchSeqID); //校验业务批次号全局唯一
            checkBizNo(currentAndFixedExRequest);
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e); //此异常直接返回 EBDuplicateException 错误给业务端
        }
        CurAndFixedService service = CurAndFixedService.getInstance();
        List<WithdrawFromNAccReqDetail> details = currentAndFixedExRequest.getBody().getDetails();
        // checkStructure rejects only a null details list, so an empty list reaches here and
        // get(0) throws IndexOutOfBoundsException.
        WithdrawFromNAccReqDetail d = details.get(0);
        String reqNbr = d.getReqNbr();
        String notifyId = d.getNotifyId();
        // This check sits outside the try block, so a blank reqNbr propagates as a plain
        // IllegalArgumentException, not a pre-check exception.
        Preconditions.checkArgument(!StringUtils.isEmpty(reqNbr), ResManager.loadKDString("reqNbr不能为空","CafWithdrawNAccMethod_0","ebg-aqap-business",new Object[0]));
        // The header is later attached unchanged to the asynchronous request, so it carries the
        // context's bank version from here on.
        currentAndFixedExRequest.getHeader().setBankVersion(bankVersionID);
        List<CurAndFixedInfo> curAndFixedInfos = transform(details, currentAndFixedExRequest);
        CurAndFixedInfo c = curAndFixedInfos.get(0);
        List<CurAndFixedInfo> pre = service.findByReqNbr(reqNbr);

        // Zero matches and two or more matches both fail here; exactly one earlier record must
        // share the reqNbr.
        Preconditions.checkArgument(pre.size() == 1, ResManager.loadKDString("未查询到关联的活转通知记录","CafWithdrawNAccMethod_1","ebg-aqap-business",new Object[0]));
        if (!StringUtils.isEmpty(notifyId)) {
            String fixedAccNo = c.getFixedAccNo();
            // The notice record is looked up by notifyId together with the fixed account of the
            // first converted record.
            List<CurAndFixedInfo> notiiInfos = service.selectByNotifyIdAndFixedAccNo(notifyId, fixedAccNo);
            Preconditions.checkArgument(notiiInfos.size() == 1, ResManager.loadKDString("未查询到关联的通知记录","CafWithdrawNAccMethod_2","ebg-aqap-business",new Object[0]));
            CurAndFixedInfo notiiInfo = notiiInfos.get(0);
            BigDecimal nottiAmt = new BigDecimal(notiiInfo.getAmount());
            BigDecimal wzDrawAmt = new BigDecimal(c.getAmount());
            // compareTo ignores scale, so a notice amount of "100.0" and a withdrawal of "100.00"
            // count as equal, where BigDecimal.equals would not.
            Preconditions.checkArgument(nottiAmt.compareTo(wzDrawAmt) == 0, ResManager.loadKDString("直接支取的金额与通知建立时请求的金额不一致","CafWithdrawNAccMethod_3","ebg-aqap-business",new Object[0]));
        }
        CurAndFixedInfo p = pre.get(0);
        // The fixed-account bank name and number come from the earlier record and overwrite the
        // values transform copied from the request.
        c.setFixedAcntBankNo(p.getFixedAcntBankNo());
        c.setFixedAcntBank(p.getFixedAcntBank());

        // Pre-treatment runs before grouping so the packages are built from the treated records.
        CAFUtil.preTreatment(curAndFixedInfos, bankVersionID);
        // 组袋
        Set<List<CurAndFixedInfo>> set = CAFUtil.packageCaf(curAndFixedInfos);
        // For example customId "C01" and batch "B001" give the key "C01_B001".
        String key = currentAndFixedExRequest.getHeader().getCustomId() + "_" + batchSeqID;

        // When checkRepeat returns false, the records are inserted, submitted and the key
        // released. Otherwise only an error is logged, and the response below is still built from
        // records that were never inserted.
        if (!CacheCafStorage.checkRepeat(key)) {
            CAFUtil.insertAll(curAndFixedInfos);

            // The new request carries only the header; the record data travels in the grouped set.
            CurrentAndFixedRequest r = new CurrentAndFixedRequest();

            r.setHeader(currentAndFixedExRequest.getHeader());
            // 异步提交
            CAFUtil.async(set, r);
            CacheCafStorage.release(key);
        } else {
            logger.error("接口请求出现重复，业务批次号： ", batchSeqID);
        }
        // The response is built from the in-memory records with the request's currency, and that
        // currency is then also written onto the response header.
        CurrentAndFixedResponse currentAndFixedResponse = CurAndFixedConvert.convert(curAndFixedInfos, currentAndFixedExRequest.getHeader().getCurrency());
        currentAndFixedResponse.getHeader().setCurrency(currentAndFixedExRequest.getHeader().getCurrency());
        return convert(currentAndFixedResponse);

    }

    /**
     * Copies the header and maps each generic response detail field by field onto a
     * WithdrawFromNAccRespDetail, keeping the order. An empty detail list yields a body with an
     * empty list.
     */
    public static CurrentAndFixedExResponse convert(CurrentAndFixedResponse response) {
        CurrentAndFixedExResponse res = new CurrentAndFixedExResponse();
        res.setHeader(response.getHeader());

        List<CurAndFixedRespDetail> details = response.getBody().getDetails();

        CurrentAndFixedRespBody body = new CurrentAndFixedRespBody();

        // The list is attached to the body before it is filled, so the loop's additions show up in
        // the body.
        List<WithdrawFromNAccRespDetail> lists = new ArrayList<>(1);
        body.setDetails(lists);

        for (CurAndFixedRespDetail detail : details) {
            WithdrawFromNAccRespDetail wfar = new WithdrawFromNAccRespDetail();
            wfar.setAccNo(detail.getAccNo());
            wfar.setAccName(detail.getAccName());
            wfar.setFixedAccNo(detail.getFixedAccNo());
            wfar.setAcntBank(detail.getAcntBank());
            wfar.setAcntBankNo(detail.getAcntBankNo());
            wfar.setFixedAccName(detail.getFixedAccName());
            wfar.setFixedAcntBank(detail.getFixedAcntBank());
            wfar.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            wfar.setCurrency(detail.getCurrency());
            wfar.setTranDate(detail.getTranDate());
            wfar.setEndIntDate(detail.getEndIntDate());
            wfar.setEndDate(detail.getEndDate());
            wfar.setRate(detail.getRate());
            wfar.setFixTaxInt(detail.getFixTaxInt());
            wfar.setFixActInt(detail.getFixActInt());
            wfar.setStatus(detail.getStatus());
            wfar.setStatusMsg(detail.getStatusMsg());
            wfar.setBankStatus(detail.getBankStatus());
            wfar.setBankStatusMsg(detail.getBankStatusMsg());
            wfar.setAccBal(detail.getAccBal());
            wfar.setAmount(detail.getAmount());
            wfar.setDetailSeqID(detail.getDetailSeqID());
            lists.add(wfar);
        }

        res.setBody(body);
        return res;
    }

    /**
     * Builds one CurAndFixedInfo per request detail after validating its required fields. Fields
     * the bank fills in later start as empty strings.
     */
    private List<CurAndFixedInfo> transform(List<WithdrawFromNAccReqDetail> details, CurrentAndFixedExRequest request) {
        List<CurAndFixedInfo> lists = new ArrayList<>(1);
        EBHeader header = request.getHeader();
        String bankVersionID = header.getBankVersion();
        CurrentAndFixedReqBody body = request.getBody();

        EBContext context = EBContext.getContext();
        for (WithdrawFromNAccReqDetail detail : details) {
            CurAndFixedInfo curAndFixedInfo = new CurAndFixedInfo();
            String accNo = detail.getAccNo();
            String accName = detail.getAccName();
            String acntBank = detail.getAcntBank();
            String fixedAccNo = detail.getFixedAccNo();
            String fixedAccName = detail.getFixedAccName();
            String fixedAcntBank = detail.getFixedAcntBank();
            String amount = detail.getAmount();
            // Account number, name and bank must be non-blank. The amount need only be non-null
            // here and is parsed by checkBigDecimal below.
            Preconditions.checkArgument(StrUtil.isNotBlank(accNo), ResManager.loadKDString("活期账号不能为空","CafWithdrawNAccMethod_10","ebg-aqap-business",new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(accName), ResManager.loadKDString("活期账号户名不能为空","CafWithdrawNAccMethod_11","ebg-aqap-business",new Object[0]));
            Preconditions.checkArgument(StrUtil.isNotBlank(acntBank), ResManager.loadKDString("活期账号行名不能为空","CafWithdrawNAccMethod_12","ebg-aqap-business",new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(amount), ResManager.loadKDString("金额不能为空","CafWithdrawNAccMethod_4","ebg-aqap-business",new Object[0]));
            Preconditions.checkArgument(CheckUtil.checkNumber(accNo), String.format(ResManager.loadKDString("活期账号包含非法字符。%s","CafWithdrawNAccMethod_13","ebg-aqap-business",new Object[0]), accNo));
            // The stored amount is the parsed BigDecimal's string form, not the raw request text.
            curAndFixedInfo.setAmount(CheckUtil.checkBigDecimal(detail.getAmount(), ResManager.loadKDString("请求中的金额","CafWithdrawNAccMethod_6","ebg-aqap-business",new Object[0])).toString());
            curAndFixedInfo.setErrorMsg("");
            curAndFixedInfo.setBackErrorMsg("");
            curAndFixedInfo.setBankMsg("");
            curAndFixedInfo.setCustomId(header.getCustomId());
            curAndFixedInfo.setBatchSeqId(body.getBatchSeqId());
            curAndFixedInfo.setDetailBizNo(detail.getDetailBizNo());
            curAndFixedInfo.setDetailSeqId(detail.getDetailSeqID());
            curAndFixedInfo.setAccNo(detail.getAccNo());
            curAndFixedInfo.setAccName(detail.getAccName());
            curAndFixedInfo.setAcntBank(detail.getAcntBank());
            curAndFixedInfo.setAcntBankNo(detail.getAcntBankNo());
            curAndFixedInfo.setFixedAccNo(detail.getFixedAccNo());
            curAndFixedInfo.setFixedAccName(detail.getFixedAccName());
            curAndFixedInfo.setFixedAcntBank(detail.getFixedAcntBank());
            curAndFixedInfo.setFixedAcntBankNo(detail.getFixedAcntBankNo());
            curAndFixedInfo.setCurrency(CurrencyUtils.convert2Bank(detail.getCurrency()));
            curAndFixedInfo.setAccBal("");
            // Without a notifyId the record's notifyId is left at its default.
            if(!StringUtils.isEmpty(detail.getNotifyId())){
                curAndFixedInfo.setNotifyId(detail.getNotifyId());
            }
            // Records stored with back bank status "1" are the ones checkBizNo's filter
            // (detail_biz_no and back_bank_status = '1') treats as existing.
            curAndFixedInfo.setBackBankStatus("1");
            curAndFixedInfo.setBankVersion("");

            //维护Login
            curAndFixedInfo.setBankLoginId(context.getBankLoginID());
            curAndFixedInfo.setSubBizType(header.getSubBizType());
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
            // Numeric status 7 is set together with the PACKAGED state's Chinese and English
            // names.
            curAndFixedInfo.setStatus(7);
            curAndFixedInfo.setStatusMsg(CurAndFixedState.PACKAGED.getCnName());
            curAndFixedInfo.setStatusName(CurAndFixedState.PACKAGED.getEnName());
            curAndFixedInfo.setBankStatus("");
            curAndFixedInfo.setBankStatusMsg("");
            // tranDate and tranTime each call now() separately, so they can differ by a few
            // moments.
            curAndFixedInfo.setTranDate(LocalDateTime.now());
            curAndFixedInfo.setTranTime(LocalDateTime.now());
            curAndFixedInfo.setPriceNo("");
            curAndFixedInfo.setReqNbr(detail.getReqNbr());
            String currency = detail.getCurrency();
            curAndFixedInfo.setCurrency(CurrencyUtils.convert2Bank(currency));
            lists.add(curAndFixedInfo);
        }


        return lists;
    }

    /**
     * Returns false unconditionally.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    /**
     * Returns null unconditionally.
     */
    public String bizName() {
        return null;
    }

    /**
     * Rejects a null request, header, body or details list with IllegalArgumentException. An empty
     * details list passes.
     */
    private void checkStructure(CurrentAndFixedExRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空","CafWithdrawNAccMethod_14","ebg-aqap-business",new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空","CafWithdrawNAccMethod_15","ebg-aqap-business",new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空","CafWithdrawNAccMethod_16","ebg-aqap-business",new Object[0]));
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("明细不能为空","CafWithdrawNAccMethod_7","ebg-aqap-business",new Object[0]));
            }
        }
    }

    /**
     * A blank batch number fails as an argument error. A batch number already known to the service
     * fails through checkState as an IllegalStateException.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不能为空","CafWithdrawNAccMethod_17","ebg-aqap-business",new Object[0]));
        Preconditions.checkState(!CurAndFixedService.getInstance().batchSeqIDExist(batchSeqID), ResManager.loadKDString("batchSeqID 已经存在","CafWithdrawNAccMethod_8","ebg-aqap-business",new Object[0]));
    }

    /**
     * For each detail, queries bank_cafinfo for a row with the same detail business number and
     * back bank status '1'. The first hit throws a duplicate exception before anything is
     * inserted.
     */
    private void checkBizNo(CurrentAndFixedExRequest request) {
        List<WithdrawFromNAccReqDetail> details = request.getBody().getDetails();
        for (WithdrawFromNAccReqDetail detail : details) {
            QFilter filter = QFilter.of("detail_biz_no = ? and back_bank_status = '1'", detail.getDetailBizNo());
            boolean flag = QueryServiceHelper.exists("bank_cafinfo", filter.toArray());
            if (flag) {
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("业务请求疑似重复被拦截，已存在业务完成或在途的业务号[%s]","CafWithdrawNAccMethod_18","ebg-aqap-business",new Object[0]), detail.getDetailBizNo()));
            }
        }
    }
}
