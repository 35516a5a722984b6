/*
 * Runs one batch of bank financing buy or redeem instructions as a task. It sets up the thread
 * context and logging, takes a front-end access slot for the bank login, and moves the records
 * from PACKAGED to SUBMITTING so that only one node processes them. It then calls the
 * bank-specific buy or redeem implementation. Send-time errors or thrown exceptions become record
 * states, the resulting records are saved, and the access slot is released in a finally block.
 * Unless it returns null early, the reply echoes the request header, batch id and request infos.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class BankFinancingTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankFinancingTask.class);
    private BankFinancingRequest request;
    private EBContext context;

    public BankFinancingTask(BankFinancingRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // Delegates to submit with the request and context given to the constructor.
        EBBankFinancingResponse ebBankCurAndFixedResponse = submit(request, context);
        return ebBankCurAndFixedResponse;
    }

    public EBBankFinancingResponse submit(BankFinancingRequest request, EBContext context) {
        // The context goes onto the thread first, because MDC setup, initParameter and the
        // send-error check below all read it from there.
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行理财业务处理,{}", context.getBizSeqID());
        logger.info("开始理财业务,总记录数：{}条", request.getInfos().size());
        List<FinancingInfo> infos = request.getInfos();
        // An empty batch returns null before any lock, state change or save. The get(0) on the
        // next line also relies on this check.
        if(infos.isEmpty()){
            return null;
        }
        String bankVersion = request.getInfos().get(0).getBankVersionID();
        FinancingService financingService = FinancingService.getInstance();
        List<FinancingInfo> result = null;
        FEPAccess access = null;
        try {
            EBContext.initParameter();
            // Acquired inside the try block so that the finally block releases it on every path
            // after this point, including the early return below.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // Compare-and-set from PACKAGED to SUBMITTING. A null or empty result means no record
            // was claimed here, so nothing is sent or saved.
            infos = financingService.compareAndStateState(infos, FinancingState.PACKAGED, FinancingState.SUBMITTING);
            if (Objects.isNull(infos) || infos.isEmpty()) {
                logger.info("理财状态修改为提交中失败，可能是其他节点处理过的请求.bankBatchSeqId:{}", request.getBatchSeqId());
                return null;
            }
            // Later state updates and the returned response use only the claimed records.
            request.setInfos(infos);
            MDC.put("bussiness_type", "bussiness_bank");
            final EBBankFinancingResponse response;
            // Only a bizType of "buyFinancing", compared ignoring case, selects buy. Any other
            // value goes to redeem.
            if ("buyFinancing".equalsIgnoreCase(request.getHeader().getBizType())) {
                final IBuyFinancing financing = (IBuyFinancing) BankBundleManager.getInstance().getImpl(bankVersion, IBuyFinancing.class, request);
                response = financing.buyFinancing(request);
            } else {
                final IRedeemFinancing financing = (IRedeemFinancing) BankBundleManager.getInstance().getImpl(bankVersion, IRedeemFinancing.class, request);
                response = financing.redeemFinancing(request);
            }
            MDC.put("bussiness_type", "bussiness_process");
            // An error recorded during sending takes precedence, and any bank response is ignored.
            if(Objects.nonNull(EBContext.getContext().getThrowableAfterSend())){//发送数据过程中出现异常
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("理财互转过程中出现异常", t);
                if(t instanceof EBServiceException) {
                    // A ProxyCreateConnectionException code marks the records FAIL.
                    // ProxyConnectionException marks them UNKNOWN with its own message. Any other
                    // error marks them UNKNOWN with a generic message asking to sync the result.
                    if(((EBServiceException)t).getErrorCode().equalsIgnoreCase("ProxyCreateConnectionException")){
                        FinancingUtil.setState(request.getInfos(), FinancingState.FAIL, t.getMessage(), "", "");
                    }else if(((EBServiceException)t).getErrorCode().equalsIgnoreCase("ProxyConnectionException")){
                        FinancingUtil.setState(request.getInfos(), FinancingState.UNKNOWN, t.getMessage(), "", "");
                    }else {
                        FinancingUtil.setState(request.getInfos(), FinancingState.UNKNOWN, ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果","BankFinancingTask_0", "ebg-aqap-business", new Object[0]), "", "");
                    }
                }else {
                    FinancingUtil.setState(request.getInfos(), FinancingState.UNKNOWN, ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果","BankFinancingTask_0", "ebg-aqap-business", new Object[0]), "", "");
                }
                result = request.getInfos();
            }else {//发送数据过程中没有出现异常
                // A failed checkState throws IllegalStateException, which the catch below turns
                // into FAIL.
                Preconditions
                        .checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空","BankFinancingTask_1", "ebg-aqap-business", new Object[0]));
                if (response != null)
                {
                    Preconditions.checkState(Objects.nonNull(response.getInfos()),
                            ResManager.loadKDString("返回的理财明细不能为空","BankFinancingTask_2", "ebg-aqap-business", new Object[0]));
                    // The records saved on this path come from the bank response, not the request.
                    result = response.getInfos();
                }
            }
        } catch (Exception e) {
            logger.error("业务处理过程中出现异常", e);
            // Login access failures put the records back to PACKAGED, and they are still saved
            // through the assignment below.
            if (e instanceof EBLoginAccessException) {
                FinancingUtil.setState(request.getInfos(), FinancingState.PACKAGED, "", "", "");
                logger.error("状态退回\"已打包\"状态");
            } else {
                // For example, an exception message of "timeout" gives the generic text followed
                // by ",timeout". An empty message leaves only the generic text.
                String errorMsg = ResManager.loadKDString("业务执行过程中出现异常","BankFinancingTask_3", "ebg-aqap-business", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg += "," + e.getMessage();
                }
                FinancingUtil.setState(request.getInfos(), FinancingState.FAIL, errorMsg, "", "");
                for(FinancingInfo info : request.getInfos()){
                    info.setBackErrorMsg(e.getMessage());
                }
            }
            result = request.getInfos();
        }finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        if (CollectionUtil.isNotEmpty(result)) {
            financingService.save(result);
        }
        // The reply is built from the request, so its infos are the request's records even when
        // the bank returned its own list.
        EBBankFinancingResponse response = new EBBankFinancingResponse();
        response.setHeader(request.getHeader());
        response.setBatchSeqId(request.getBatchSeqId());
        response.setInfos(request.getInfos());
        return response;
    }
}
