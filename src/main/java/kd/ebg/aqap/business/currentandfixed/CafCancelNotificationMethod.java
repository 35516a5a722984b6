/*
 * Handles a request to cancel a notification on a current-and-fixed deposit record.
 * executeClientRequest validates the request and finds exactly one stored record for the first
 * detail. It then checks that the record's status allows a cancel, and lets a record whose earlier
 * cancel failed go ahead only when the extra data asks for a retry. Unless CacheCafStorage reports
 * the customer-and-batch key as already seen, it holds front-end access while passing the record
 * to CAFUtil for packaging and querying. Every path that does not throw ends in res, which builds
 * a one-detail response.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CancelNotificationReqDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CancelNotificationRespDetail;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExResponse;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedRespBody;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 取消通知
 *
 */
public class CafCancelNotificationMethod implements EBServiceMethod<CurrentAndFixedExRequest, CurrentAndFixedExResponse> {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CafCancelNotificationMethod.class);

    /**
     * Only the first detail is read, so details must hold at least one entry. The record is looked
     * up by notify id plus fixed account number first. If that finds nothing, it falls back to the
     * batch and detail sequence ids and keeps records whose notify id matches, ignoring case. Each
     * failed check throws through Preconditions with a localized message.
     */
    @Override
    public CurrentAndFixedExResponse executeClientRequest(CurrentAndFixedExRequest currentAndFixedExRequest, EBContext ebContext) throws MalformedURLException {

        checkStructure(currentAndFixedExRequest);

        // Business MDC values are cleared before init so that this call's log lines do not carry
        // keys left on the same thread by an earlier call.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        final String batchSeqId = currentAndFixedExRequest.getBody().getBatchSeqId();
        FEPAccess access = null;
        // The context is captured here, before EBContext.initParameter runs further down; its bank
        // version and login ids select the front-end access that is taken later.
        EBContext context = EBContext.getContext();
        //根据取消通知的报文，查询到对应的第三方流水
        CurAndFixedService curAndFixedService = CurAndFixedService.getInstance();
        List<CancelNotificationReqDetail> details = currentAndFixedExRequest.getBody().getDetails();
        //目前仅做单笔，先取第一笔
        CancelNotificationReqDetail detail = details.get(0);
        String notifyId = detail.getNotifyId();
        String fixedAccNo = detail.getFixedAccNo();

        List<CurAndFixedInfo> curAndFixedInfos = curAndFixedService.selectByNotifyIdAndFixedAccNo(notifyId, fixedAccNo);
        if (curAndFixedInfos.isEmpty()) {
            curAndFixedInfos = curAndFixedService.selectByBatchSeqIDAndDetailSeqID(batchSeqId, detail.getDetailSeqID()).
                    stream().filter(e -> e.getNotifyId().equalsIgnoreCase(notifyId)).collect(Collectors.toList());
        }
        //如果没有查询到结果，则直接返回报错
        Preconditions.checkArgument(!curAndFixedInfos.isEmpty(), ResManager.loadKDString("未查询到将取消的通知数据！", "CafCancelNotificationMethod_8",
                "ebg-aqap-business"));
        //仅支持单笔
        Preconditions.checkArgument(curAndFixedInfos.size() == 1, ResManager.loadKDString("数据查询出错！", "CafCancelNotificationMethod_9",
                "ebg-aqap-business"));
        //失败状态的通知不可取消
        Preconditions.checkArgument(curAndFixedInfos.get(0).getStatus() != CurAndFixedState.FAIL.getId(),
                ResManager.loadKDString("待取消的通知为失败状态，无法取消！", "CafCancelNotificationMethod_10",
                        "ebg-aqap-business"));
        //须为成功状态或已进入取消流程
        Preconditions.checkArgument(curAndFixedInfos.get(0).getStatus() == CurAndFixedState.SUCCESS.getId()
                        || curAndFixedInfos.get(0).getStatus() >= CurAndFixedState.NTS_CANCEL_FINISHED.getId(),
                ResManager.loadKDString("待取消的通知尚未完成同步，请先完成同步！", "CafCancelNotificationMethod_11",
                        "ebg-aqap-business"));

        //取消失败的通知，仅在附加信息要求重试时重新发起取消
        if (curAndFixedInfos.get(0).getStatus() == CurAndFixedState.NTS_CANCEL_FAILED.getId()) {
            // Request-level extData takes precedence over body-level extData. When neither is set,
            // the failed state is reported again and no new cancel is started.
            String extData = "";
            if (StringUtils.isNotEmpty(currentAndFixedExRequest.getExtData())) {
                extData = currentAndFixedExRequest.getExtData();
            } else if (StringUtils.isNotEmpty(currentAndFixedExRequest.getBody().getExtData())) {
                extData = currentAndFixedExRequest.getBody().getExtData();
            }

            if (StringUtils.isEmpty(extData))
                return res(curAndFixedInfos.get(0), CurAndFixedState.NTS_CANCEL_FAILED, currentAndFixedExRequest, batchSeqId);
            logger.info("附加信息{}", extData);
            // The cancel is retried only when the JSON has a REQ key equal to retry in any letter
            // case, for example {"REQ":"RETRY"}. Anything else returns the failed state.
            JSONObject jsonObject = JSONObject.parseObject(extData);
            if (!jsonObject.containsKey("REQ") || !"retry".equalsIgnoreCase(jsonObject.getString("REQ")))
                return res(curAndFixedInfos.get(0), CurAndFixedState.NTS_CANCEL_FAILED, currentAndFixedExRequest, batchSeqId);

            // A retried cancel is set to the cancel-requested state here, because the SUCCESS
            // check further down applies only to a first-time cancel.
            CAFUtil.setState(curAndFixedInfos, CurAndFixedState.NTS_CANCEL_REQ, "", "", "");
        }
        // Customer id and batch id joined by an underscore form the duplicate key. When
        // checkRepeat reports the key as seen, the bank work is skipped and only an error is
        // logged, but the response is still built.
        String key = currentAndFixedExRequest.getHeader().getCustomId() + "_" + batchSeqId;

        if (!CacheCafStorage.checkRepeat(key)) {
            try {
                EBContext.initParameter();
                // Access is released in finally, even when state setting or query submission
                // throws. Any exception is rethrown as a pre-check exception carrying a localized
                // message.
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
                if (curAndFixedInfos.get(0).getStatus() == CurAndFixedState.SUCCESS.getId())
                    CAFUtil.setState(curAndFixedInfos, CurAndFixedState.NTS_CANCEL_REQ, "", "", "");
                // Records are grouped by packageCafQuery, and the groups are handed to asyncQuery
                // together with the original request.
                Set<List<CurAndFixedInfo>> lists = CAFUtil.packageCafQuery(curAndFixedInfos);
                CAFUtil.asyncQuery(lists, currentAndFixedExRequest);
            } catch (Exception e) {
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("取消通知过程出现异常", "CafCancelNotificationMethod_4",
                        "ebg-aqap-business"), e);
            } finally {
                FEPAccessUtil.release(access);
            }
        } else {
            logger.error("取消通知请求出现重复，业务批次号：{}", batchSeqId);
        }
        // The status reported is read from the record again after all the steps above.
        return res(curAndFixedInfos.get(0), CurAndFixedState.getEnumById(curAndFixedInfos.get(0).getStatus()),
                currentAndFixedExRequest, batchSeqId);
    }

    /**
     * Account number checking is switched off for this method.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return null;
    }

    /**
     * Request and header must be non-null. Body and details are checked only when a body is
     * present. Each failing check throws IllegalArgumentException with a localized message.
     */
    private void checkStructure(CurrentAndFixedExRequest request) {

        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());

        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());

            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("修改明细不能为空", "CafCancelNotificationMethod_7", "ebg-aqap-business"));
            }
        }
    }

    /**
     * 通用返回消息
     */
    private CurrentAndFixedExResponse res(CurAndFixedInfo info, CurAndFixedState state,
                                          CurrentAndFixedExRequest currentAndFixedExRequest,
                                          String batchSeqId) {
        // Builds exactly one detail from the record's account, bank and notify fields, plus its
        // status and bank messages.
        CurrentAndFixedExResponse resp = new CurrentAndFixedExResponse();
        List<CancelNotificationRespDetail> d = new ArrayList<>(1);
        CancelNotificationRespDetail t = new CancelNotificationRespDetail();
        t.setFixedAccNo(info.getFixedAccNo());
        t.setFixedAccName(info.getFixedAccName());
        t.setFixedAcntBank(info.getFixedAcntBank());
        t.setFixedAcntBankNo(info.getFixedAcntBankNo());
        t.setNotifyId(info.getNotifyId());
        //取消请求中或取消流程之前的状态返回处理中，其余按取消状态取余映射
        if (state.getId() == CurAndFixedState.NTS_CANCEL_REQ.getId() || state.getId() < 20) {
            t.setStatus("2");
        } else {
            t.setStatus(state.getId() % 20 + "");
        }
        t.setStatusMsg(info.getStatusMsg());
        t.setBankStatus(info.getBankStatus());
        t.setBankStatusMsg(info.getBankStatusMsg());

        CurrentAndFixedRespBody body = new CurrentAndFixedRespBody();
        d.add(t);
        body.setDetails(d);
        body.setBatchSeqId(batchSeqId);
        resp.setBody(body);
        // The request header is reused as it is for the response header.
        resp.setHeader(currentAndFixedExRequest.getHeader());
        return resp;
    }
}
