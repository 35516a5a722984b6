/*
 * Runs one batch of current/fixed deposit transfers through a bank plugin and persists the
 * outcome; doBiz simply delegates to submitCaf. submitCaf prepares the logging context and picks
 * the plugin from the first record's impl class name. It takes FEP access and claims the records
 * by moving them from PACKAGED to SUBMITED, then calls the plugin. Plugin errors, failed checks
 * and exceptions are turned into record states, the result is saved, and access is released in the
 * finally block.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 银行定活互转业务异步任务
 *
 */
public class BankCurAndFixedTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankCurAndFixedTask.class);

    private BankCurAndFixedRequest request;

    public BankCurAndFixedTask(BankCurAndFixedRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    private EBContext context;


    @Override
    public Object doBiz() {

        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = submitCaf(request, context);

        return ebBankCurAndFixedResponse;

    }

    /**
     * 定活互转
     *
     * @param request
     * @param context
     * @return
     */
    public EBBankCurAndFixedResponse submitCaf(BankCurAndFixedRequest request, EBContext context) {
        // A fresh sequence is only written into the header when the header has none, but the log
        // entry below always prints this generated value.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        context.setBizName("currentAndFixed");
        // MDC is cleared and rebuilt from this context so log lines carry this batch's keys. The
        // context is bound to the thread because the error check after the plugin call reads it
        // back through EBContext.getContext().
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        EBContext.setContext(context);
        logger.infoIndex("开始定活互转业务处理,{}", bizSeqID);
        logger.info("开始定活互转业务,总记录数：{}条", request.getCafInfos().size());
        List<CurAndFixedInfo> curAndFixedInfos = request.getCafInfos();
        //如果记录为空，则不执行
        if (curAndFixedInfos.isEmpty()) {
            return null;
        }

        CurAndFixedService curAndFixedService = CurAndFixedService.getInstance();

        String bankVersionID = context.getBankVersionID();
        // The first record's impl class name decides the plugin for every record in the request.
        String implClassName = curAndFixedInfos.get(0).getImplClassName();
        ICurAndFixed caf = BankBundleManager.getInstance().getImplByClassName(bankVersionID, ICurAndFixed.class, implClassName);
        logger.info("银行插件的实现类为：{}", caf.getClass());
        List<CurAndFixedInfo> result = Lists.newArrayListWithCapacity(1);
        // access stays null if acquiring it throws; the finally block releases whatever was
        // obtained.
        FEPAccess access = null;
        try {
            // 设置线程变量
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());

            //如果有修改状态，则更新
            curAndFixedInfos = curAndFixedService.compareAndStateState(curAndFixedInfos, CurAndFixedState.PACKAGED,
                    CurAndFixedState.SUBMITED);

            //如果更改提交中状态失败，则不继续处理
            if (Objects.isNull(curAndFixedInfos) || curAndFixedInfos.isEmpty()) {
                logger.info("状态修改为提交中失败，可能是其他节点处理过的请求.bankBatchSeqId:{}", request.getBatchSeqId());
                return null;
            }
            request.setCafInfos(curAndFixedInfos);
            // Errors that happen after sending are not thrown by the plugin; they are read from
            // the thread's EBContext right after the call.
            EBBankCurAndFixedResponse response = caf.currentAndFixed(request);
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("定活互转过程中出现异常", t);
                // Mapping: the error code ProxyCreateConnectionException gives FAIL with the
                // exception message, ProxyConnectionException gives UNKNOWN with that message, and
                // any other code or exception type gives UNKNOWN with a localized "result unknown"
                // text.
                if (t instanceof EBServiceException) {
                    if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyCreateConnectionException")) {
                        CAFUtil.setState(request.getCafInfos(), CurAndFixedState.FAIL,
                                t.getMessage(), "", "");
                    } else if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyConnectionException")) {
                        CAFUtil.setState(request.getCafInfos(), CurAndFixedState.UNKNOWN,
                                t.getMessage(), "", "");
                    } else {
                        //系统异常,状态统一更新为未知
                        CAFUtil.setState(request.getCafInfos(), CurAndFixedState.UNKNOWN,
                                ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果",
                                        "BankCurAndFixedTask_0",
                                        "ebg-aqap-business", new Object[0]),
                                "", "");
                    }
                } else {
                    //系统异常,状态统一更新为未知
                    CAFUtil.setState(request.getCafInfos(), CurAndFixedState.UNKNOWN,
                            ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果",
                                    "BankCurAndFixedTask_0",
                                    "ebg-aqap-business", new Object[0]),
                            "", "");
                }
                // The saved result is the request's own records carrying the states just set.
                result = request.getCafInfos();
            } else {

                //返回对象不能为空
                Preconditions.checkState(Objects.nonNull(response),
                        ResManager.loadKDString("返回对象不能为空",
                                "BankCurAndFixedTask_1",
                                "ebg-aqap-business", new Object[0]));

                // 进行第二次校验，返回的明细不能为空
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getDetails()),
                            ResManager.loadKDString("返回的定活明细不能为空",
                                    "BankCurAndFixedTask_2",
                                    "ebg-aqap-business", new Object[0]));

                    // On success the plugin's details are saved, but the returned response still
                    // carries the request's records.
                    result = response.getDetails();
                }
            }
        } catch (Exception e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("业务处理过程中出现异常", e);
            // A login-access failure puts the records back to PACKAGED with empty messages, which
            // is the state the claim step expects.
            if ((Object) e instanceof EBLoginAccessException) {
                CAFUtil.setState(request.getCafInfos(), CurAndFixedState.PACKAGED,
                        "", "", "");
                logger.error("状态退回\"已打包\"状态");
            } else {

                //处理过程中抛出异常
                String errorMsg = ResManager.loadKDString("业务执行过程中出现异常",
                        "BankCurAndFixedTask_3",
                        "ebg-aqap-business", new Object[0]);
                // Example: base text "error" and exception message "timeout" give "error,timeout";
                // with an empty message only the base text remains.
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = errorMsg + "," + e.getMessage();
                }


                // The raw exception message is also copied into each record's backErrorMsg.
                CAFUtil.setState(request.getCafInfos(), CurAndFixedState.FAIL,
                        errorMsg, "", e.getMessage());
                for (CurAndFixedInfo info : request.getCafInfos()) {
                    info.setBackErrorMsg(e.getMessage());
                }
            }
            result = request.getCafInfos();
        } finally {
            FEPAccessUtil.release(access);   // if use fep service,you should release
            MDC.put("bussiness_type", "bussiness_process");
        }
        // Saves either the plugin details or the request records, depending on which branch set
        // result.
        curAndFixedService.save(result);

        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setHeader(request.getHeader());
        ebBankCurAndFixedResponse.setBatchSeqId(request.getBatchSeqId());
        // The details come from request.getCafInfos(), not from result, so they can differ from
        // what was saved.
        ebBankCurAndFixedResponse.setDetails(request.getCafInfos());

        return ebBankCurAndFixedResponse;

    }

}
