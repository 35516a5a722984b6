/*
 * Answers a status query for a stored current/fixed batch and, when needed, triggers an
 * asynchronous status query to the bank. It checks the subBizType, loads every record of the batch
 * and fails on an unknown batch. A customId-plus-batch key then decides whether a refresh may be
 * started. Records stuck in submitting for more than 20 minutes are marked unknown and re-queried,
 * and records in other non-final states are re-queried as they are. The response is always
 * converted from the records as loaded or as marked here; it does not wait for the async result.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.cache.CacheQueryCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedReqBody;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;

import org.slf4j.MDC;

public class QueryCurAndFixedMethod implements EBServiceMethod<QueryCurAndFixedRequest, QueryCurAndFixedResponse> {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedMethod.class);


    @Override
    public QueryCurAndFixedResponse executeClientRequest(QueryCurAndFixedRequest queryCurAndFixedRequest, EBContext ebContext) throws MalformedURLException {
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        QueryCurAndFixedReqBody body = queryCurAndFixedRequest.getBody();
        EBHeader header = queryCurAndFixedRequest.getHeader();
        // isExistBiz also accepts "error", because ERROR is an enum value.
        Preconditions.checkArgument(QueryCurAndFixedBizType.isExistBiz(header.getSubBizType()), ResManager.loadKDString("不支持的业务类型", "QueryCurAndFixedMethod_0", "ebg-aqap-business", new Object[0]));
        BankHeader bankHeader = new BankHeader();
        bankHeader.setSubBizType(header.getSubBizType());
        bankCurAndFixedRequest.setHeader(bankHeader);

        String batchSeqId = body.getBatchSeqId();
        logger.info("获取到批次流水号{}", batchSeqId);
        // The body's batch sequence id is set as batchBizNo, while the detail sequence id fills
        // batchSeqId.
        bankCurAndFixedRequest.setBatchBizNo(batchSeqId);
        bankCurAndFixedRequest.setBatchSeqId(body.getDetailSeqID());
        CurAndFixedService service = CurAndFixedService.getInstance();
        // An empty result means no record was ever stored for this batch, and it is reported as
        // "unknow_batch".
        List<CurAndFixedInfo> curAndFixedInfos = service.selectByBatchSeqID(batchSeqId);
        if (curAndFixedInfos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknow_batch", String.format(
                    ResManager.loadKDString(
                            "查无批次号%s", "QueryCurAndFixedMethod_2",
                            "ebg-aqap-business", new Object[0]
                    ),
                    batchSeqId));
        }
        //batchSeqID和customID一同作为lock值
        String customId = queryCurAndFixedRequest.getHeader().getCustomId();
        // Unlike the submit path, there is no separator here: customId "C01" and batch "B20" give
        // "C01B20".
        String key = customId + batchSeqId;

        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(curAndFixedInfos);
        EBContext.initParameter();
        // When checkRepeat returns true, no refresh is started, but the stored records are still
        // returned.
        if (!CacheQueryCafStorage.checkRepeat(key)) {
            try {
                // A single submitting record is enough to take this branch, even if the other
                // records are final.
                boolean isHasSubmmting = curAndFixedInfos.stream().anyMatch(info -> info.getStatus() == CurAndFixedState.SUBMITTING.getId());
                if (isHasSubmmting) {//提交中
                    // The elapsed time is taken only from the first record's submitSuccessTime.
                    // Example: 25 minutes gives toMinutes 25 > 20, so the batch is re-queried; 20
                    // min 59 s gives 20, so nothing happens.
                    LocalDateTime submitSuccessTime = curAndFixedInfos.get(0).getSubmitSuccessTime();
                    Duration duration = Duration.between(submitSuccessTime, LocalDateTime.now());
                    long minutes = duration.toMinutes();
                    if (minutes > 20) {//如果提交至当前时间间隔超过20分钟，则查询
                        // Every record, not only the submitting ones, is set to UNKNOWN before it
                        // is packaged for the query.
                        for (CurAndFixedInfo curAndFixedInfo : curAndFixedInfos) {
                            curAndFixedInfo.setStatus(CurAndFixedState.UNKNOWN.getId());
                            curAndFixedInfo.setStatusName(CurAndFixedState.UNKNOWN.getEnName());
                            curAndFixedInfo.setStatusMsg(CurAndFixedState.UNKNOWN.getCnName());
                        }
                        Set<List<CurAndFixedInfo>> lists = CAFUtil.packageCafQuery(curAndFixedInfos);
                        CAFUtil.asyncQuery(lists, queryCurAndFixedRequest);//异步队列执行查询
                    }

                } else if (!(curAndFixedInfos.get(0).getStatus() == CurAndFixedState.PACKAGED.getId() ||
                        curAndFixedInfos.get(0).getStatus() == CurAndFixedState.SUCCESS.getId() ||
                        curAndFixedInfos.get(0).getStatus() == CurAndFixedState.FAIL.getId())) {
                    //状态为PACKAGED、SUCCESS、FAIL时不查询
                    Set<List<CurAndFixedInfo>> lists = CAFUtil.packageCafQuery(curAndFixedInfos);
                    CAFUtil.asyncQuery(lists, queryCurAndFixedRequest);//异步队列执行查询
                }
            } catch (Exception e) {
                // Any failure while deciding or dispatching is logged at info level and swallowed,
                // so the caller still gets the stored records.
                logger.info("method查询定活相关交易状态失败{}", e.getMessage());
            }

        } else {
            logger.info("当前批次已经存在同步查询的请求，本次查询请求不生效");
        }
        // The response is converted from the list passed to setDetails, which holds the same
        // record objects that the UNKNOWN marking above changed.
        QueryCurAndFixedResponse currentAndFixedResponse = CurAndFixedConvert.convertQuery(ebBankCurAndFixedResponse);
        return currentAndFixedResponse;
    }


    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "QueryCurAndFixed";
    }

}
