/*
 * Groups the current tenant's undeleted bank accounts by the front-end machine (bank login) that
 * should serve them. It then submits one asynchronous second-channel transaction detail task per
 * group to a thread pool keyed by tenant and login. init collects the logins and the
 * master-to-exclusive login relations, moves each master login's accounts to its exclusive login,
 * and passes the merged map to sync, which calls submit for each entry. submit builds a scheduled
 * EBContext and a SecondDetailRequest holding the whole group, sets the context, and queues a
 * SecondDetailTask. Every step reads the tenant id from RequestContext, so a request context must
 * be present.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.business.detail.bank.SecondDetailRequest;
import kd.ebg.aqap.business.detail.task.SecondDetailTask;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginRel;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SecondDetailUtil {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SecondDetailUtil.class);

    /**
     * Both services are looked up in the Spring context when the object is constructed, so the
     * container must be ready before this class is instantiated.
     */
    private BankLoginService bankLoginService = SpringContextUtil.getBean(BankLoginService.class);

    private BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);

    /**
     * 初始化分组信息
     * @param startDate
     * @param endDate
     */
    public void init(LocalDate startDate, LocalDate endDate) {
        List<BankLogin> bankLogins = bankLoginService.getNotDeleteByCustomId(RequestContext.get().getTenantId());
        if(CollectionUtil.isNotEmpty(bankLogins)){
            logger.info("获取未删除前置机{}个", bankLogins.size());
            List<BankLoginRel> bankLoginRels = bankLoginService.getAllDetailBankLoginRel();
            // Maps a master login number to its exclusive login number; if a master number appears
            // in two relations, the later one overwrites the earlier.
            Map<String, String> relMap = new HashMap<>(16);
            if(CollectionUtil.isNotEmpty(bankLoginRels)){
                logger.info("获取交易明细专属前置机{}个", bankLoginRels.size());
                for(BankLoginRel bankLoginRel : bankLoginRels){
                    relMap.put(bankLoginRel.getMasterNumber(), bankLoginRel.getExclusiveNumber());
                }
            }
            Map<String, List<BankAcnt>> groupMap = new HashMap<>(16);
            for (BankLogin bankLogin : bankLogins) {
                String bankLoginId = bankLogin.getKey().getBankLoginId();
                List<BankAcnt> bankAcnts = bankAcntService.getNotDeleteAcntByBankLoginIDAndCustomID(bankLoginId, RequestContext.get().getTenantId());
                // Logins with no undeleted accounts get no group entry, so no task is submitted
                // for them.
                if(CollectionUtil.isNotEmpty(bankAcnts)){
                    // A master login's accounts are filed under its exclusive login. For example,
                    // with relation A→B, A's accounts join B's group, and B gets one task covering
                    // both sets.
                    if(relMap.get(bankLoginId) != null) {
                        bankLoginId = relMap.get(bankLoginId);
                    }
                    if(groupMap.get(bankLoginId) != null){
                        // Appends to the list first stored under this key, which is the list the
                        // account service returned for the first login mapped here.
                        groupMap.get(bankLoginId).addAll(bankAcnts);
                    }else{
                        groupMap.put(bankLoginId, bankAcnts);
                    }
                }
            }
            // sync is reached only when logins exist; a map left empty because no login had
            // accounts makes sync do nothing.
            sync(groupMap, startDate, endDate);
        }else{
            logger.info("当前不存在未删除的前置机列表，跳过本次任务");
        }

    }

    /**
     * 分组异步任务提交到线程池
     * @param groupMap
     * @param startDate
     * @param endDate
     */
    public void sync(Map<String, List<BankAcnt>> groupMap, LocalDate startDate, LocalDate endDate){
        if (!groupMap.isEmpty()) {
            logger.info("当前有{}个前置机存在账号需发送交易明细请求", groupMap.size());
            Iterator<Map.Entry<String, List<BankAcnt>>> iterators = groupMap.entrySet().iterator();
            while (iterators.hasNext()) {
                Map.Entry<String, List<BankAcnt>> entry = iterators.next();
                submit(entry.getKey(), entry.getValue(), startDate, endDate);
            }
        }
    }

    /**
     * BankAcnts must be non-empty because the bank version is read from its first account; init
     * only stores non-empty lists.
     */
    private void submit(String bankLoginID, List<BankAcnt> BankAcnts, LocalDate startDate, LocalDate endDate) {
        String bizType = "secondDetail";
        String customId = RequestContext.get().getTenantId();
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            // The current time in milliseconds is used when the request carries no trace id; the
            // trace id only feeds the log line below and is not put into the context.
            traceId = String.valueOf(System.currentTimeMillis());
        }
        // This one number is shared by logBizSeqID, loggerBatchNo and loggerDetailNo, so the log
        // entries of this batch line up. The other sequence fields each get a freshly generated
        // value.
        String bizSeqID = Sequence.gen18Sequence();
        logger.info("当前节点处理提交交易明细第二通道traceId为" + traceId);
        EBContext context =  EBContext.builder().createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID("")
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(BankAcnts.get(0).getBankVersionId())
                .bankLoginID(bankLoginID)
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                .logBizSeqID(bizSeqID)
                .logRequestSeqID(Sequence.gen18Sequence())
                .loggerBatchNo(bizSeqID)
                .loggerDetailNo(bizSeqID)
                .loggerBankNo(Sequence.gen18Sequence())
                .schedule(true)
                .build();

        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("");
        context.setBankAcnt(bankAcnt); //账号只能上送空
        EBContext.setContext(context);
        SecondDetailRequest request = new SecondDetailRequest();
        request.setBankAcnts(BankAcnts);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setCustomerID(customId);
        request.setHeader(header);

        /**
         * 获取线程池，提交异步任务
         */
        logger.info(String.format("交易明细第二通道提交线程池（%s,%s）", customId, bankLoginID));
        // Each tenant and login pair has its own pool. The task receives both the request and the
        // context it will run with.
        EBThreadPools.getSecondDetailThreadPool(customId, bankLoginID).submit(new SecondDetailTask(request, context));
        logger.info("提交交易明细第二通道线程池成功（{},{}）", customId, bankLoginID);
    }
}
