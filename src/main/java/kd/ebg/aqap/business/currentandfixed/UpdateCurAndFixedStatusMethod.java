/*
 * Applies manual status changes to current-and-fixed transfer records and reports a result for
 * each detail. The request is checked first: its structure, then each detail's target status and
 * reason, then every distinct batch ID, which must be non-blank and already known to the service.
 * A failed check throws before any record changes. Each detail is then looked up by batch and
 * detail ID. Its prior status is kept in the back-status fields, the new status is saved, and the
 * record is re-read so the reported outcome reflects what was stored. Results are written into the
 * request's own detail objects, which are returned as the response body.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.cafstatus.CafStatusDetail;
import kd.ebg.aqap.common.entity.biz.cafstatus.CafStatusRequest;
import kd.ebg.aqap.common.entity.biz.cafstatus.CafStatusResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.springframework.beans.BeanUtils;

public class UpdateCurAndFixedStatusMethod implements EBServiceMethod<CafStatusRequest, CafStatusResponse> {
    @Override
    public CafStatusResponse executeClientRequest(CafStatusRequest request, EBContext ebContext) throws MalformedURLException {

        checkStructure(request);
        List<CafStatusDetail> details = request.getBody().getDetails();
        Set<String> bathSeqID = new HashSet<>();
        details.forEach(detail1 -> {
            // Only target status ids 12 and 13 are accepted. Any other value fails the whole
            // request with an IllegalArgumentException before anything is saved.
            Preconditions.checkArgument(detail1.getModifyStatus() == 12 || detail1.getModifyStatus() == 13,
                    ResManager.loadKDString("修改状态枚举有误", "UpdateCurAndFixedStatusMethod_0", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(!StrUtil.isEmpty(detail1.getUpdateReason()),
                    ResManager.loadKDString("修改理由不能为空", "UpdateCurAndFixedStatusMethod_1", "ebg-aqap-business", new Object[0]));
            // A set collapses repeated batch IDs, so a batch shared by many details is checked
            // only once below.
            bathSeqID.add(detail1.getBatchSeqID());
        });
        bathSeqID.forEach(id->{
            checkBatchSeqIDUnique(id);
        });
        CurAndFixedService curAndFixedService = CurAndFixedService.getInstance();
        for (CafStatusDetail detail : details) {
            List<CurAndFixedInfo> curAndFixedInfos = curAndFixedService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
            // Only an exact single match is updated. Zero matches also fall into the failure
            // branch.
            if (curAndFixedInfos.size() == 1) {
                CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
                // Keeps the current status and message as back-up values on the same record before
                // they are overwritten.
                curAndFixedInfo.setBackStatus(curAndFixedInfo.getStatus());
                curAndFixedInfo.setBackStatusMsg(curAndFixedInfo.getStatusMsg());
                CurAndFixedInfo infoClone = new CurAndFixedInfo();
                BeanUtils.copyProperties(curAndFixedInfo, infoClone);
                CurAndFixedState state = CurAndFixedState.getEnumById(detail.getModifyStatus());
                curAndFixedInfo.setStatus(state.getId());
                curAndFixedInfo.setStatusName(state.getEnName());
                curAndFixedInfo.setStatusMsg(state.getCnName());
                try {
                    // The list holds the object that was just modified, so saving the list
                    // persists the new status together with the back-up fields.
                    curAndFixedService.save(curAndFixedInfos);
                    detail.setEbStatusMsg(ResManager.loadKDString("状态修改完成", "UpdateCurAndFixedStatusMethod_2", "ebg-aqap-business", new Object[0]));
                } catch (Exception e) {
                    // This failure mark is provisional, because the re-read below sets the update
                    // status again.
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(String.format(ResManager.loadKDString("修改状态失败：%s", "UpdateCurAndFixedStatusMethod_7", "ebg-aqap-business", new Object[0]), e.getMessage()));
                }
                // Re-reading after the save bases the outcome on stored data. If the save failed,
                // the stored status is unchanged: for example, a record at another status with
                // target 12 stays where it was and is reported BANK_FAIL.
                curAndFixedInfos = curAndFixedService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
                curAndFixedInfo = curAndFixedInfos.get(0);
                CurAndFixedState curAndFixedState = CurAndFixedState.getEnumById(curAndFixedInfo.getStatus());
                EbStatus status = EbStatus.convertBankState2EBG(curAndFixedState);
                detail.setEbStatus(status.getName());
                if (curAndFixedState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            } else {
                detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "UpdateCurAndFixedStatusMethod_4", "ebg-aqap-business", new Object[0]));
                detail.setUpdateStatus("BANK_FAIL");
            }
        }
        CafStatusResponse cafStatusResponse = new CafStatusResponse();
        // The response reuses the request body, which carries the result fields set on each detail
        // above.
        cafStatusResponse.setBody(request.getBody());
        return cafStatusResponse;
    }

    @Override
    public boolean needCheckAccNo() {
        return false;
    }

    @Override
    public String bizName() {
        return BizName.UPDATE_CAF_STATUS.name();
    }

    private void checkStructure(CafStatusRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("修改明细不能为空", "UpdateCurAndFixedStatusMethod_5", "ebg-aqap-business", new Object[0]));
                if(request.getBody().getDetails()!=null) {
                    // The declared total must equal the number of details; for example, totalCount
                    // 3 with two details is rejected.
                    Preconditions.checkArgument(request.getBody().getTotalCount() == request.getBody().getDetails().size(), ResManager.loadKDString("更新笔数与实际不符", "UpdateCurAndFixedStatusMethod_6", "ebg-aqap-business", new Object[0]));
                }
            }
        }
    }

    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        // checkState throws IllegalStateException when the service has no record of the batch ID.
        Preconditions.checkState(CurAndFixedService.getInstance().batchSeqIDExist(batchSeqID), MultiLang.getBatchEmptyTip());
    }
}
