/*
 * Handles a current/fixed deposit transfer request from validation to asynchronous dispatch.
 * executeClientRequest first checks the request shape, that the batch sequence number is present
 * and not already stored, and that no detail business number already has a finished or in-progress
 * record. It then resolves the subBizType to a code and converts the request into CurAndFixedInfo
 * records. For codes "1" and "3" it links the first record to one earlier successful business and
 * copies that business's fixed account details. The records are then preprocessed, grouped, stored
 * and handed to async processing under a repeat-check key, and the response is built from those
 * same records.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class CurrentAndFixedMethod implements EBServiceMethod<CurrentAndFixedRequest, CurrentAndFixedResponse> {
    EBGLogger logger = EBGLogger.getInstance().getLogger(CurrentAndFixedMethod.class);

    @Override
    public CurrentAndFixedResponse executeClientRequest(CurrentAndFixedRequest currentAndFixedRequest, EBContext ebContext) throws MalformedURLException {
        String bankVersionID = ebContext.getBankVersionID();

        // Business MDC entries are cleared before they are initialised and tagged, so each log
        // line for this request carries its own context.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        // Declared outside the try so that the repeat key and the duplicate log can use it later;
        // if checkStructure throws first, the method exits before it is read.
        String batchSeqID = "";
        try {
            // checkStructure must run first, because the next line calls getBody(), which is only
            // confirmed non-null there.
            checkStructure(currentAndFixedRequest);
            batchSeqID = currentAndFixedRequest.getBody().getBatchSeqId();
            checkBatchSeqIDUnique(batchSeqID);
            checkBizNo(currentAndFixedRequest);
        } catch (IllegalArgumentException e) {
            // Preconditions.checkArgument failures are IllegalArgumentException, and they are
            // rethrown as a pre-check exception that keeps the original message.
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        }

        String bizType = currentAndFixedRequest.getHeader().getSubBizType();
        // A code of "-1" marks a subBizType with no match, per the comment after this if block;
        // that case skips everything below and reaches the throw at the end.
        String code = CurAndFixedBizType.findCodeByName(bizType).getCode();
        BankHeader header = new BankHeader();
        header.setBankVersionID(bankVersionID);
        header.setBankCurrency(currentAndFixedRequest.getHeader().getCurrency());
        CurAndFixedService service = CurAndFixedService.getInstance();
        BankCurAndFixedRequest bankCurAndFixedRequest;
        // The bank version is written onto the incoming header before conversion and before the
        // async call, because both of them receive this request object.
        currentAndFixedRequest.getHeader().setBankVersion(bankVersionID);
        if (!"-1".equalsIgnoreCase(code)) {
            bankCurAndFixedRequest = CurAndFixedConvert.convert(currentAndFixedRequest);
            List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
            if ("1".equalsIgnoreCase(code) || "3".equalsIgnoreCase(code)) {//匹配关联的活转定、活转通知业务
                // Only the first converted record is linked and backfilled; get(0) needs the
                // conversion to have produced at least one record.
                CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
                String reqNbr = curAndFixedInfo.getReqNbr();
                // reqNbr holds the process instance number of the related business, as the message
                // text shows, and it is required before the lookup.
                Preconditions.checkArgument(StringUtils.isNotEmpty(reqNbr), ResManager.loadKDString("缺失流程实例号", "CurrentAndFixedMethod_12", "ebg-aqap-business", new Object[0]));
                // msg0 and msg1 are built up front; %s becomes 活转定 when the code is "1" and 活转通知
                // otherwise, which here means "3".
                String msg0 = String.format(
                        ResManager.loadKDString(
                                "查询关联的%s业务出错", "CurrentAndFixedMethod_13",
                                "ebg-aqap-business", new Object[0]
                        ),
                        "1".equalsIgnoreCase(code) ?
                                ResManager.loadKDString(
                                        "活转定",
                                        "CurrentAndFixedMethod_14",
                                        "ebg-aqap-business", new Object[0]
                                ) :
                                ResManager.loadKDString(
                                        "活转通知", "CurrentAndFixedMethod_15",
                                        "ebg-aqap-business", new Object[0]
                                )
                );
                String msg1 = String.format(
                        ResManager.loadKDString(
                                "查询关联的%s业务非成功状态", "CurrentAndFixedMethod_16",
                                "ebg-aqap-business", new Object[0]
                        ),
                        "1".equalsIgnoreCase(code) ?
                                ResManager.loadKDString(
                                        "活转定", "CurrentAndFixedMethod_14",
                                        "ebg-aqap-business", new Object[0]
                                ) :
                                ResManager.loadKDString(
                                        "活转通知", "CurrentAndFixedMethod_15",
                                        "ebg-aqap-business", new Object[0]
                                )
                );
                // These checks sit outside the earlier try, so their IllegalArgumentException is
                // not mapped to a pre-check exception by this method.
                List<CurAndFixedInfo> byFixedAndCurAccNo = service.findByReqNbr(reqNbr);
                // Both zero matches and several matches fail with msg0; only exactly one related
                // record is accepted.
                Preconditions.checkArgument(byFixedAndCurAccNo.size() == 1, msg0);//找不到匹配的关联业务
                CurAndFixedInfo info = byFixedAndCurAccNo.get(0);
                // The status is compared against the numeric id of CurAndFixedState.SUCCESS, so
                // any other state, in-progress states included, is rejected with msg1.
                Preconditions.checkArgument(info.getStatus() == CurAndFixedState.SUCCESS.getId(), msg1);//关联业务非成功状态

                //回填关联业务的定期账户信息
                curAndFixedInfo.setFixedAccName(info.getFixedAccName());
                curAndFixedInfo.setFixedAcntBankNo(info.getFixedAcntBankNo());
            }

            // Preprocessing runs on the same list that is then packaged, inserted and returned.
            CAFUtil.preTreatment(cafInfos, bankVersionID);//预处理
            Set<List<CurAndFixedInfo>> set = CAFUtil.packageCaf(cafInfos);
            //batchSeqID和customID一同作为lock值
            String key = currentAndFixedRequest.getHeader().getCustomId() + "_" + batchSeqID;
            // Example key: customId "C01" with batch "B20" gives "C01_B20". When checkRepeat
            // returns false, the records are inserted, dispatched and the key released; when it
            // returns true, nothing is stored or dispatched and only an error is logged.
            if (!CacheCafStorage.checkRepeat(key)) {
                // Records are inserted before the grouped sets are handed to the async step.
                CAFUtil.insertAll(cafInfos);
                CAFUtil.async(set, currentAndFixedRequest);
                CacheCafStorage.release(key);
            } else {
                logger.error("当前理财接口请求出现重复，业务批次号：{} ", batchSeqID);
            }
            // The response is built from cafInfos in both branches above, so a repeated request
            // still gets a normal response; the currency is also set on the response header.
            CurrentAndFixedResponse currentAndFixedResponse = CurAndFixedConvert.convert(cafInfos, currentAndFixedRequest.getHeader().getCurrency());
            currentAndFixedResponse.getHeader().setCurrency(currentAndFixedRequest.getHeader().getCurrency());
            return currentAndFixedResponse;
        } //返回码为-1 说明消息有误
        // Reached only when the code is "-1", that is, when the subBizType matched none of the
        // four named types.
        throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求的subBizType有误，应为currentToFixed、fixedToCurrent、currentToNotice、noticeToCurrent中的一种"
                , "CurrentAndFixedMethod_2", "ebg-aqap-business", new Object[0]));
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "CurrentAndFixed";
    }

    /**
     * Each missing part raises IllegalArgumentException with its own message, checked in the order
     * request, header, body, details.
     */
    private void checkStructure(CurrentAndFixedRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空", "CurrentAndFixedMethod_7", "ebg-aqap-business", new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空", "CurrentAndFixedMethod_8", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空", "CurrentAndFixedMethod_9", "ebg-aqap-business", new Object[0]));
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("明细不能为空", "CurrentAndFixedMethod_3", "ebg-aqap-business", new Object[0]));
            }

        }
    }

    /**
     * A blank batch number fails checkArgument. A batch number that is already stored fails
     * checkState, which throws IllegalStateException; neither catch clause in executeClientRequest
     * handles that, so it propagates unchanged.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不能为空", "CurrentAndFixedMethod_10", "ebg-aqap-business", new Object[0]));
        Preconditions.checkState(!CurAndFixedService.getInstance().batchSeqIDExist(batchSeqID), ResManager.loadKDString("batchSeqID 已经存在", "CurrentAndFixedMethod_4", "ebg-aqap-business", new Object[0]));
    }

    /**
     * Each detail triggers one exists query on bank_cafinfo for a row with the same detail_biz_no
     * and back_bank_status '1'. The first hit throws a duplicate exception, and an empty details
     * list passes.
     */
    private void checkBizNo(CurrentAndFixedRequest request) {
        List<CurAndFixedReqDetail> details = request.getBody().getDetails();
        for (CurAndFixedReqDetail detail : details) {
            //拦截已存在完成或在途业务的明细业务号
            QFilter filter = QFilter.of("detail_biz_no = ? and back_bank_status = '1'", detail.getDetailBizNo());
            boolean flag = QueryServiceHelper.exists("bank_cafinfo", filter.toArray());
            if (flag)
                throw EBExceiptionUtil.duplicateException(String.format(
                        ResManager.loadKDString("业务请求疑似重复被拦截，已存在业务完成或在途的业务号[%s]", "CurrentAndFixedMethod_11", "ebg-aqap-business", new Object[0]),
                        detail.getDetailBizNo()
                ));
        }

    }

    /**
     * Every argument must be non-empty; the first empty one raises IllegalArgumentException with a
     * generic missing-parameter message.
     */
    private void checkParamExist(String... param) {
        for (String str : param) {
            Preconditions.checkArgument(!StringUtils.isEmpty(str), ResManager.loadKDString("参数缺失", "CurrentAndFixedMethod_6", "ebg-aqap-business", new Object[0]));

        }
    }

}
