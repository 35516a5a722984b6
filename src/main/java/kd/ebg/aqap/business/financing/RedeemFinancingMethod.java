/*
 * Accepts a financing redemption batch. It validates the structure, batch uniqueness and business
 * numbers, then converts the request. If no other request for the same custom ID and batch holds
 * the cache key, it inserts the records, hands them to asynchronous processing and releases the
 * key. The response is built from the converted records whether or not the request was a repeat.
 */
package kd.ebg.aqap.business.financing;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.cache.CacheFinancingStorage;
import kd.ebg.aqap.business.financing.util.FinancingChecker;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 理财赎回接口
 */
public class RedeemFinancingMethod implements EBServiceMethod<RedeemFinancingRequest, RedeemFinancingResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(RedeemFinancingMethod.class);

    @Override
    public RedeemFinancingResponse executeClientRequest(RedeemFinancingRequest request, EBContext ebContext) {

        // The field is reassigned right after the structure check. If any check throws, the method
        // exits, so the key below never uses the empty value.
        String batchSeqID = "";
        try {
            FinancingChecker.checkStructure(request);
            batchSeqID = request.getBody().getBatchSeqId();
            FinancingChecker.checkBatchSeqIDUnique(batchSeqID);
            FinancingChecker.checkBizNo(request);
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        }

        BankFinancingRequest bankRequest = FinancingConvert.convert(request);
        //使用缓存加锁，保证同一批次同时只处理一次
        String key = request.getHeader().getCustomId() + "_" + batchSeqID;
        if (!CacheFinancingStorage.checkRepeat(key)) { // 没有重复请求
            // Records are stored before the async hand-off, so the batch can be found by its batch
            // ID, as the status query does.
            FinancingService.getInstance().insertAll(bankRequest.getInfos());
            FinancingUtil.async(bankRequest.getInfos(), bankRequest);
            // The key is released as soon as async returns, so it guards only the insert and the
            // hand-off, not the asynchronous work.
            CacheFinancingStorage.release(key);
        } else { // 重复请求
            // A repeat request is only logged; the caller still receives a response built from its
            // own converted records.
            logger.error("当前理财接口请求出现重复，业务批次号：{} ", batchSeqID);
        }
        RedeemFinancingResponse response = FinancingConvert.convertRedeem(bankRequest.getInfos(), request.getHeader().getCurrency());
        return response;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.REDEEM_FINANCING.name();
    }

}
