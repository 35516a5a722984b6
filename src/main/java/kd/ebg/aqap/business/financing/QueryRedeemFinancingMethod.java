/*
 * Answers a status query for a financing batch identified by its batch sequence ID. It loads the
 * stored records and checks a query cache keyed by custom ID and batch. When no other query holds
 * that key, it may start an asynchronous bank status query. The response is always built from the
 * loaded records, including any that were switched to UNKNOWN in memory.
 */
package kd.ebg.aqap.business.financing;

import com.google.common.base.Preconditions;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.cache.CacheQueryFinancingStorage;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequestBody;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingResponse;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

public class QueryRedeemFinancingMethod implements EBServiceMethod<QueryRedeemFinancingRequest, QueryRedeemFinancingResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRedeemFinancingMethod.class);

    @Override
    public QueryRedeemFinancingResponse executeClientRequest(QueryRedeemFinancingRequest request, EBContext ebContext) {
        QueryRedeemFinancingRequestBody body = request.getBody();
        String batchSeqId = body.getBatchSeqId();
        // A blank batch ID fails here, before any lookup.
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqId), MultiLang.getBatchNotEmptyTip());

        logger.info("获取到批次流水号{}", batchSeqId);

        FinancingService service = FinancingService.getInstance();
        List<FinancingInfo> infos = service.selectByBatchSeqID(batchSeqId);
        // A batch with no stored records is rejected as a precheck error with code unknow_batch.
        if (infos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknow_batch", String.format(ResManager.loadKDString(
                    "查无批次号%s","QueryRedeemFinancingMethod_1", "ebg-aqap-business", new Object[0]), batchSeqId));
        }

        String customId = request.getHeader().getCustomId();
        // The key has the same custom ID plus batch ID shape that RedeemFinancingMethod uses, but
        // it is checked against a separate query cache store.
        String key = customId + "_" + batchSeqId;

        EBContext.initParameter();

        // When another query already holds the key, the stored records are returned without
        // starting a bank query.
        if (!CacheQueryFinancingStorage.checkRepeat(key)){ //没有重复请求
            try {
                // Only the first record's submit success time is read, so the whole batch is
                // treated as sharing one submit time.
                boolean isHasSubmmting = infos.stream().anyMatch(info -> info.getStatus() == FinancingState.SUBMITTING.getId());
                if (isHasSubmmting) {
                    LocalDateTime submitSuccessTime = infos.get(0).getSubmitSuccessTime();
                    // A null submitSuccessTime would make Duration.between throw. The surrounding
                    // catch only logs that, and the response is still built.
                    Duration duration = Duration.between(submitSuccessTime, LocalDateTime.now());
                    //经过了20分钟，还是submitting，直接置为未知并查询申购状态
                    long minutes = duration.toMinutes();
                    // The threshold is strictly more than 20 whole minutes. For example, 20 min 59
                    // s gives toMinutes 20 and nothing happens, while 21 min triggers the query.
                    // Before that, a submitting batch is left alone.
                    if (minutes > 20) {
                        for (FinancingInfo financingInfo : infos) {
                            // Every record in the batch is marked UNKNOWN in memory, including
                            // records that were not SUBMITTING, before the async query starts.
                            financingInfo.setStatus(FinancingState.UNKNOWN.getId());
                            financingInfo.setStatusName(FinancingState.UNKNOWN.getEnName());
                            financingInfo.setStatusMsg(FinancingState.UNKNOWN.getCnName());
                        }

                        BankFinancingRequest bankFinancingRequest = FinancingConvert.getBankFinancingRequest(infos, request.getHeader().getBizType());
                        FinancingUtil.asyncQuery(infos, bankFinancingRequest);
                    }
                } else if (!(infos.get(0).getStatus() == FinancingState.PACKAGED.getId() ||
                        infos.get(0).getStatus() == FinancingState.SUCCESS.getId() || infos.get(0).getStatus() == FinancingState.FAIL.getId())) {
                    // This branch runs when no record is SUBMITTING and the first record's status
                    // is not PACKAGED, SUCCESS or FAIL; those three statuses skip the bank query.
                    BankFinancingRequest bankFinancingRequest = FinancingConvert.getBankFinancingRequest(infos, request.getHeader().getBizType());
                    FinancingUtil.asyncQuery(infos, bankFinancingRequest);
                }
            } catch (Exception e){
                // Any failure in the status logic is logged at info level and swallowed, so the
                // caller still gets a response built from the loaded records.
                logger.info("method查询理财相关交易状态失败：{}",e.getMessage());
            }
        } else {
            logger.info("当前批次已经存在同步查询的请求，本次查询请求不生效");
        }
        QueryRedeemFinancingResponse result = FinancingConvert.convertToResponse(infos, request);
        return result;
    }


    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.QUERY_REDEEM_FINANCING.name();
    }
}
