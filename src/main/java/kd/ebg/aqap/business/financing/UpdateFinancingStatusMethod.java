/*
 * Applies manual status corrections to stored financing records, one request detail at a time, and
 * returns the request body with each detail's result filled in. executeClientRequest first
 * validates the whole request: its structure, each detail's target status and reason, then each
 * distinct batch ID. Any bad detail throws before anything is saved. It then loads each detail's
 * record through FinancingService and changes it only while the record is still UNKNOWN. It saves
 * the record, reads it back, and writes the outcome into the detail itself.
 */
package kd.ebg.aqap.business.financing;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.status.FinancingStatusDetail;
import kd.ebg.aqap.common.entity.biz.financing.status.FinancingStatusRequest;
import kd.ebg.aqap.common.entity.biz.financing.status.FinancingStatusResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.springframework.beans.BeanUtils;

public class UpdateFinancingStatusMethod implements EBServiceMethod<FinancingStatusRequest, FinancingStatusResponse> {

    @Override
    public FinancingStatusResponse executeClientRequest(FinancingStatusRequest request, EBContext ebContext) {
        //1、判空
        checkStructure(request);
        //2、修改状态枚举有效性
        List<FinancingStatusDetail> details = request.getBody().getDetails();
        // Distinct batch IDs are collected here, so a batch shared by several details is checked
        // only once in the next step.
        Set<String> bathSeqID = new HashSet<>();
        details.forEach(financingStatusDetail -> {
            // Only modify statuses 12 and 13 are accepted. A failed check throws
            // IllegalArgumentException and ends the whole request, since no detail has been
            // updated yet.
            Preconditions.checkArgument(financingStatusDetail.getModifyStatus() == 12 || financingStatusDetail.getModifyStatus() == 13, ResManager.loadKDString("修改状态枚举有误", "UpdateFinancingStatusMethod_0", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(!StrUtil.isEmpty(financingStatusDetail.getUpdateReason()), ResManager.loadKDString("修改理由不能为空", "UpdateFinancingStatusMethod_1", "ebg-aqap-business", new Object[0]));
            bathSeqID.add(financingStatusDetail.getBatchSeqID());
        });
        //3、批次号唯一性
        bathSeqID.forEach(bSeqID -> {
            checkBatchSeqIDUnique(bSeqID);
        });
        //4、循环逐条修改状态
        FinancingService financingService = FinancingService.getInstance();
        details.forEach(financingStatusDetail -> {
            List<FinancingInfo> financingInfoList = financingService.selectByBatchSeqIDAndDetailSeqID(financingStatusDetail.getBatchSeqID(), financingStatusDetail.getDetailSeqID());
            // Exactly one record per batch and detail ID is required. Zero or several matches fall
            // through to the BANK_FAIL branch at the end.
            if (financingInfoList.size() == 1) {
                FinancingInfo financingInfo = financingInfoList.get(0);
                if (FinancingState.UNKNOWN.getId() == financingInfo.getStatus()) {//仅未确认状态的记录可以修改
                    FinancingInfo financingInfoClone = new FinancingInfo();
                    BeanUtils.copyProperties(financingInfo, financingInfoClone);
                    FinancingState financingState = FinancingState.getEnumById(financingStatusDetail.getModifyStatus());
                    // The record is changed inside financingInfoList, so saving that list stores
                    // the new status.
                    financingInfo.setStatus(financingState.getId());
                    financingInfo.setStatusName(financingState.getEnName());
                    financingInfo.setStatusMsg(financingState.getCnName());
                    // A save failure is caught for this detail only, so the remaining details are
                    // still processed.
                    try {
                        financingService.save(financingInfoList);
                        financingStatusDetail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "UpdateFinancingStatusMethod_3", "ebg-aqap-business", new Object[0]));
                    } catch (Exception e) {
                        financingStatusDetail.setUpdateStatus("BANK_FAIL");
                        financingStatusDetail.setEbStatusMsg(String.format(ResManager.loadKDString("修改状态失败：%s", "UpdateFinancingStatusMethod_8", "ebg-aqap-business", new Object[0]), e.getMessage()));
                    }
                    // The stored status read back here, not the save call, decides the final
                    // updateStatus. For example, a requested 13 that reads back as 13 gives
                    // BANK_SUCCESS. A save that threw and left the record UNKNOWN gives BANK_FAIL
                    // and keeps the failure message.
                    financingInfoList = financingService.selectByBatchSeqIDAndDetailSeqID(financingStatusDetail.getBatchSeqID(), financingStatusDetail.getDetailSeqID());//确认
                    financingInfo = financingInfoList.get(0);
                    FinancingState financingState1 = FinancingState.getEnumById(financingInfo.getStatus());
                    EbStatus status = EbStatus.convertBankState2EBG(financingState1);
                    financingStatusDetail.setEbStatus(status.getName());
                    if (financingState1.getId() == financingStatusDetail.getModifyStatus()) {
                        financingStatusDetail.setUpdateStatus("BANK_SUCCESS");
                    } else {
                        financingStatusDetail.setUpdateStatus("BANK_FAIL");
                    }
                } else {
                    financingStatusDetail.setUpdateStatus("BANK_FAIL");
                    financingStatusDetail.setEbStatusMsg(ResManager.loadKDString("仅支持修改未确认状态的记录", "UpdateFinancingStatusMethod_2", "ebg-aqap-business", new Object[0]));
                }
            } else {
                financingStatusDetail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "UpdateFinancingStatusMethod_5", "ebg-aqap-business", new Object[0]));
                financingStatusDetail.setUpdateStatus("BANK_FAIL");
            }
        });
        FinancingStatusResponse response = new FinancingStatusResponse();
        // The response reuses the request's body, whose details were annotated in place above.
        response.setBody(request.getBody());
        return response;
    }

    /**
     * Rejects a null request or header. The details and totalCount checks run only when a body is
     * present. totalCount must equal the number of details, so totalCount 3 with two details
     * fails.
     */
    private void checkStructure(FinancingStatusRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("修改理财明细不能为空", "UpdateFinancingStatusMethod_6", "ebg-aqap-business", new Object[0]));
                if (request.getBody().getDetails() != null) {
                    Preconditions.checkArgument(request.getBody().getTotalCount() == request.getBody().getDetails().size(), ResManager.loadKDString("更新笔数与实际不符", "UpdateFinancingStatusMethod_7", "ebg-aqap-business", new Object[0]));
                }
            }
        }
    }

    /**
     * A blank ID throws IllegalArgumentException, and an ID for which
     * FinancingService.batchSeqIDExist returns false throws IllegalStateException.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(FinancingService.getInstance().batchSeqIDExist(batchSeqID), MultiLang.getBatchEmptyTip());
    }

    @Override
    public boolean needCheckAccNo() {
        return false;
    }

    @Override
    public String bizName() {
        // The business name is the enum constant name of UPDATE_FINANCING_STATUS.
        return BizName.UPDATE_FINANCING_STATUS.name();
    }
}
