/*
 * Static helpers that take current/fixed deposit records from intake to bank submission and record
 * the bank's outcome on them. The expected order is preTreatment (bank version and implementation
 * class set on each record), then insertAll to persist, then packageCaf to group and split by
 * implementation batch size, then async to build one bank request and context per group and submit
 * it to a pool keyed by customer and bank login. Query flows skip grouping: packageCafQuery wraps
 * the whole list as one group for asyncQuery. The setState overloads write status, error and bank
 * messages back onto records afterwards.
 */
package kd.ebg.aqap.business.currentandfixed.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.aqap.business.currentandfixed.CurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.QueryCurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankCurAndFixedTask;
import kd.ebg.aqap.business.payment.task.BankQueryCurAndFixedTask;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * Description:  活期定期工具类
 *
 */
public class CAFUtil {


    /**
     * Shared by all static methods; async logs the account number and bank login of each submitted
     * group.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CAFUtil.class);

    /**
     * Runs in list order and mutates each record in place; packageCaf later relies on the bank
     * version and implementation class name written here.
     */
    public static void preTreatment(List<CurAndFixedInfo> infos, String bankVersionID) {
        for (CurAndFixedInfo info : infos) {
            preTreatmentEach(info, bankVersionID);
        }
    }

    /**
     * The pretreat lookup passes the record itself, so the bundle manager can choose by record
     * content; the fallback lookup passes an empty request and only its class name is kept.
     */
    private static void preTreatmentEach(CurAndFixedInfo info, String bankVersionID) {
        /*
         * 取预处理实现,没有则记录默认实现类名
         */
        ICurAndFixedPretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionID, ICurAndFixedPretreat.class, info);
        // Set before either branch, so every record leaves with the bank version that packageCaf
        // reads from the first element.
        info.setBankVersion(bankVersionID);
        if (pretreat == null) {
            ICurAndFixed impl = BankBundleManager.getInstance().getImpl(bankVersionID, ICurAndFixed.class, new BankCurAndFixedRequest());
            // packageCaf groups records by this name and later reloads the implementation from it
            // with getImplByClassName.
            info.setImplClassName(impl.getClass().getName());

        } else {
            // When a pretreat exists it fills the record itself and the default implementation
            // name is not written here.
            pretreat.appendData(info);
        }

    }


    /**
     * Saves one record through the service without touching insert time or sync count, unlike
     * insertAll.
     */
    public static void insert(CurAndFixedInfo info) {
        CurAndFixedService.getInstance().save(info);
    }

    /**
     * One timestamp is taken before the loop, so every record in the batch carries the same insert
     * time, and each starts with a sync count of "0"; the whole list is then saved in one service
     * call with the flag true.
     */
    public static void insertAll(List<CurAndFixedInfo> infos) {
        LocalDateTime insertTime = LocalDateTime.now();
        infos.forEach(info -> {
            info.setInsertTime(insertTime);
            info.setSyncCount("0");
        });

        CurAndFixedService.getInstance().save(infos, true);

    }

    /**
     * Covers four of the six CAFConstants keys; withdrawal from notice and notice cancellation
     * have no entry, so getOpTyp returns null for them and for any unknown name.
     */
    public static final Map<String, String> opTypMap = new HashMap<>(4);

    static {
        opTypMap.put(CAFConstants.CUR_TO_FIXED, "CTF");
        opTypMap.put(CAFConstants.FIXED_TO_CUR, "FTC");
        opTypMap.put(CAFConstants.CUR_TO_NOTICE, "CTA");
        opTypMap.put(CAFConstants.NOTICE_TO_CUR, "ATC");
    }

    public static String getOpTyp(String name) {
        return opTypMap.get(name);
    }


    /**
     * Precondition: the list is non-empty and already pretreated, since the bank version comes
     * from element 0 and grouping uses each record's implementation class name. All groups are
     * resolved against that single bank version.
     */
    public static Set<List<CurAndFixedInfo>> packageCaf(List<CurAndFixedInfo> curAndFixedInfos) {

        String bankVersion = curAndFixedInfos.get(0).getBankVersion();
        // A set of lists rather than a list; the callers iterate over it, so the order of groups
        // is not fixed.
        Set<List<CurAndFixedInfo>> result = new HashSet<>(1);

        Map<String, List<CurAndFixedInfo>> maps = Maps.newHashMap();

        // Groups records by implementation class name, keeping input order inside each group.
        for (CurAndFixedInfo info : curAndFixedInfos) {
            String implClassName = info.getImplClassName();
            if (maps.containsKey(implClassName)) {
                List<CurAndFixedInfo> infos = maps.get(implClassName);
                infos.add(info);
                continue;
            }
            List<CurAndFixedInfo> infos = Lists.newArrayList(info);
            maps.put(implClassName, infos);
        }

        for (Map.Entry<String, List<CurAndFixedInfo>> entry : maps.entrySet()) {
            String implClass = entry.getKey();
            List<CurAndFixedInfo> infos = entry.getValue();

            ICurAndFixed caf = BankBundleManager.getInstance().getImplByClassName(bankVersion, ICurAndFixed.class, implClass);
            // A batch size below 1 is raised to 1, so an implementation reporting 0 or a negative
            // size sends one record per request instead of looping forever.
            int batchSize = caf.getBatchSize();
            if (batchSize < 1) batchSize = 1;

            // A group that fits in one batch is added whole, without copying.
            if (infos.size() <= batchSize) {
                result.add(infos);
                continue;
            }
            /*
             * 批量拆批
             */
            for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                // Example: 5 records with batch size 2 give index ranges 0 to 2, 2 to 4 and 4 to
                // 5, the last being clamped to the list size.
                int endIndex = startIndex + batchSize;
                if (endIndex > infos.size()) endIndex = infos.size();
                // subList returns a view backed by the grouped list, so the batches share storage
                // with it and are not copied.
                List<CurAndFixedInfo> temp = infos.subList(startIndex, endIndex);
                result.add(temp);
            }

        }
        return result;
    }

    /**
     * Queries are not split by batch size: the whole list becomes one group whatever its length.
     */
    public static Set<List<CurAndFixedInfo>> packageCafQuery(List<CurAndFixedInfo> curAndFixedInfos) {
        HashSet<List<CurAndFixedInfo>> set = Sets.newHashSetWithExpectedSize(1);
        set.add(curAndFixedInfos);
        return set;
    }


    /**
     * Each group becomes one bank request and one EBContext, both keyed on the group's first
     * record; the request sequence and log business sequence come from the caller's request
     * header, while the log request sequence is the current time in milliseconds.
     */
    public static void async(Set<List<CurAndFixedInfo>> set, EBRequest cafRequset) {

        for (List<CurAndFixedInfo> infos : set) {

            BankCurAndFixedRequest request = prepareBankCurAndFixedRequest(infos, cafRequset);
            // Must run after prepareBankCurAndFixedRequest only for a non-empty group; on an empty
            // one get(0) fails here.
            CurAndFixedInfo curAndFixedInfo = infos.get(0);

            String bankVersion = curAndFixedInfo.getBankVersion();
            String bizType = "currentAndFixed";
            String customerId = curAndFixedInfo.getCustomId();
            String batchSeqId = curAndFixedInfo.getBatchSeqId();
            String requestSeqId = String.valueOf(cafRequset.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(System.currentTimeMillis());
            String logBizSeqId = String.valueOf(cafRequset.getHeader().getLogBizSeqID());
            // Reads the account found by getHeader; the thread pool below is chosen by this bank
            // login together with the customer id.
            String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
            String subBizType = cafRequset.getHeader().getSubBizType();
            logger.info("银行信息, accNo为{}", request.getHeader().getAcnt().getAccNo());
            logger.info("银行版本信息, bankLoginId为{}", bankLoginId);

            // The batch sequence id is reused as both the detail and bank logger numbers in the
            // context.
            String loggerBankNo = curAndFixedInfo.getBatchSeqId();
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customerId)
                    .requestSeqID(requestSeqId).bizName(bizType).subBizName(subBizType)
                    .bankVersionID(bankVersion).bizSeqID(batchSeqId).bankLoginID(curAndFixedInfo.getBankLoginId()).logRequestSeqID(logRequestSeqId).logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId).loggerDetailNo(loggerBankNo).loggerBankNo(loggerBankNo)
                    .build();
            context.setBankAcnt(request.getHeader().getAcnt());
             // 同一批次正在处理则跳过
             if (CacheCafStorage.checkRepeat(batchSeqId)) {
                    logger.info("当前定存业务正在处理,批次号{}", batchSeqId);
                     continue;
              }
            // Submission is fire-and-forget; the outcome is handled inside BankCurAndFixedTask,
            // not returned here.
            EBThreadPools.getCurAndFixedThreadPool(customerId, bankLoginId).submit(new BankCurAndFixedTask(request, context));
            logger.info("提交CAF线程池成功");
        }
    }

    /**
     * Mirrors async for queries, but uses the query header, the "queryCurrentAndFixed" business
     * name and its own pool, and has no repeat-batch check, so the same batch can be queried
     * concurrently.
     */
    public static void asyncQuery(Set<List<CurAndFixedInfo>> set, EBRequest cafRequset) {
        for (List<CurAndFixedInfo> infos : set) {
            BankCurAndFixedRequest request = prepareBankQueryCurAndFixedRequest(infos, cafRequset);
            CurAndFixedInfo curAndFixedInfo = infos.get(0);

            String bankVersion = curAndFixedInfo.getBankVersion();
            String bizType = "queryCurrentAndFixed";
            String customerId = curAndFixedInfo.getCustomId();
            String batchSeqId = curAndFixedInfo.getBatchSeqId();
            String requestSeqId = String.valueOf(cafRequset.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(System.currentTimeMillis());
            String logBizSeqId = String.valueOf(cafRequset.getHeader().getLogBizSeqID());
            String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
            String subBizType = cafRequset.getHeader().getSubBizType();
            logger.info("银行信息, accNo为{}", request.getHeader().getAcnt().getAccNo());
            logger.info("银行版本信息, bankLoginId为{}", bankLoginId);

            String loggerBankNo = curAndFixedInfo.getBatchSeqId();
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customerId)
                    .requestSeqID(requestSeqId).bizName(bizType).subBizName(subBizType)
                    .bankVersionID(bankVersion).bizSeqID(batchSeqId).bankLoginID(curAndFixedInfo.getBankLoginId()).logRequestSeqID(logRequestSeqId).logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId).loggerDetailNo(loggerBankNo).loggerBankNo(loggerBankNo)
                    .build();
            context.setBankAcnt(request.getHeader().getAcnt());

            EBThreadPools.getQueryCurAndFixedThreadPool(customerId, bankLoginId).submit(new BankQueryCurAndFixedTask(request, context));
        }
    }

    /**
     * An empty list yields a request with no records, batch id or header; callers then fail when
     * they read the header's account.
     */
    private static BankCurAndFixedRequest prepareBankQueryCurAndFixedRequest(List<CurAndFixedInfo> curAndFixedInfos, EBRequest request) {
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        if (!curAndFixedInfos.isEmpty()) {
            CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
            bankCurAndFixedRequest.setCafInfos(curAndFixedInfos);
            bankCurAndFixedRequest.setBatchSeqId(curAndFixedInfo.getBatchSeqId());
            // The query header takes its sub-business type from the caller's request header
            // instead of from the record.
            bankCurAndFixedRequest.setHeader(getQueryHeader(curAndFixedInfo, request));
        }
        return bankCurAndFixedRequest;
    }

    /**
     * The whole group is attached as the request's records, while batch id and header come from
     * its first record only.
     */
    private static BankCurAndFixedRequest prepareBankCurAndFixedRequest(List<CurAndFixedInfo> curAndFixedInfos, EBRequest request) {
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        if (!curAndFixedInfos.isEmpty()) {
            CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
            bankCurAndFixedRequest.setCafInfos(curAndFixedInfos);
            bankCurAndFixedRequest.setBatchSeqId(curAndFixedInfo.getBatchSeqId());
            bankCurAndFixedRequest.setHeader(getHeader(curAndFixedInfo, request));
        }
        return bankCurAndFixedRequest;
    }

    private static BankHeader getHeader(CurAndFixedInfo curAndFixedInfo,EBRequest request) {
        BankHeader header = new BankHeader();
        // The account is looked up by the account number in the caller's request header and the
        // first record's customer id, so the whole group shares one account.
        String accNo = request.getHeader().getAccNo();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, curAndFixedInfo.getCustomId());
        String bankVersion = curAndFixedInfo.getBankVersion();
        String currency = curAndFixedInfo.getCurrency();
        // For operations the sub-business type comes from the record, unlike getQueryHeader.
        String subBizType = curAndFixedInfo.getSubBizType();
        header.setBankVersionID(bankVersion);
        header.setBankCurrency(currency);
        header.setSubBizType(subBizType);
        header.setBizType("currentAndFixed");
        header.setClientName("ebc_bankCurAndFixedTask");
        header.setClientVersion("1.0");
        header.setAcnt(acnt);
        return header;
    }

    private static BankHeader getQueryHeader(CurAndFixedInfo curAndFixedInfo,EBRequest request) {
        BankHeader header = new BankHeader();
        String accNo = request.getHeader().getAccNo();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, curAndFixedInfo.getCustomId());
        String bankVersion = curAndFixedInfo.getBankVersion();
        String currency = curAndFixedInfo.getCurrency();
        String subBizType =  request.getHeader().getSubBizType();
        header.setBankVersionID(bankVersion);
        header.setBankCurrency(currency);
        header.setSubBizType(subBizType);
        header.setBizType("queryCurrentAndFixed");
        header.setClientName("ebc_bankQueryCurAndFixedTask");
        header.setClientVersion("1.0");
        header.setAcnt(acnt);
        return header;
    }


    /**
     * Despite the name, only the update time is written; status is set by setState.
     */
    public static void setUpdateTimeAndStatus(CurAndFixedInfo curAndFixedInfo, LocalDateTime updateTime) {
        curAndFixedInfo.setUpdateTime(updateTime);
    }


    /**
     * Each record is stamped with its own LocalDateTime.now() call, so times within one batch can
     * differ slightly.
     */
    public static void setState(CurAndFixedInfo[] curAndFixedInfos, CurAndFixedState state, String errorMsg,
                                String bankStatus, String bankMsg) {
        for (CurAndFixedInfo info : curAndFixedInfos) {
            setState(info, state, errorMsg, bankStatus, bankMsg);
            setUpdateTimeAndStatus(info, LocalDateTime.now());
        }
    }

    public static void setState(List<CurAndFixedInfo> CurAndFixedInfos, CurAndFixedState state, String errorMsg,
                                String bankStatus, String bankMsg) {
        for (CurAndFixedInfo info : CurAndFixedInfos) {
            setState(info, state, errorMsg, bankStatus, bankMsg);
            setUpdateTimeAndStatus(info, LocalDateTime.now());
        }
    }

    /**
     * Writes status id, English name and Chinese name from the state; a blank error message falls
     * back to the state's Chinese name. Text between <Check> and </Check> in the error message is
     * pulled out and, at the end, appended to the status message and used as the bank status
     * message, overriding bankMsg for that field.
     */
    public static void setState(CurAndFixedInfo curAndFixedInfo, CurAndFixedState state, String errorMsg,
                                String bankStatus, String bankMsg) {
        String Lsignal = "<Check>";
        String Rsignal = "</Check>";
        String check = "";

        curAndFixedInfo.setStatus(state.getId());
        curAndFixedInfo.setStatusName(state.getEnName());
        curAndFixedInfo.setStatusMsg(state.getCnName());
        if (StrUtil.isBlank(errorMsg)) {
            errorMsg = state.getCnName();
        } else if (errorMsg.contains(Lsignal)) {
            int left = errorMsg.indexOf(Lsignal);
            int right = errorMsg.indexOf(Rsignal);
            // Example: "rejected<Check>frozen</Check>" gives check "frozen", so statusMsg becomes
            // the state's Chinese name + ",frozen"; the error message itself keeps the full text
            // including the tags.
            check = errorMsg.substring(left + Lsignal.length(), right);
        }
        // Messages over 250 characters keep their first 246 plus "...", 249 in all; exactly 250 is
        // stored unchanged.
        if (errorMsg.length() > 250) {
            curAndFixedInfo.setErrorMsg(errorMsg.substring(0, 246) + "...");
        } else {
            curAndFixedInfo.setErrorMsg(errorMsg);
        }

        // Blank bank status or message leaves the record's existing values in place rather than
        // clearing them.
        if (StrUtil.isNotBlank(bankStatus)) {
            curAndFixedInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            // The full bank message is stored unchanged; only the bank status message copy is cut
            // to 249 characters.
            curAndFixedInfo.setBankMsg(bankMsg);
            if (bankMsg.length() > 250) {
                curAndFixedInfo.setBankStatusMsg(bankMsg.substring(0, 246) + "...");
            } else {
                curAndFixedInfo.setBankStatusMsg(bankMsg);
            }
        }
        if (StrUtil.isNotBlank(check)) {
            curAndFixedInfo.setStatusMsg(state.getCnName() + "," + check);
            curAndFixedInfo.setBankStatusMsg(check);
        }

    }

    /**
     * 操作类型转查询类型
     *
     * @param biz
     * @Return java.lang.String
     */
    public static String getQueryBizType(String biz) {
        // Goes through the shared code: the operation name's code is looked up, then the query
        // type with that code gives the returned name.
        String code = CurAndFixedBizType.findCodeByName(biz).getCode();
        return QueryCurAndFixedBizType.findNameByCode(code).getName();
    }

    /**
     * 活期定期流水更新时间
     *
     * @param curAndFixedInfos
     * @param updateTime
     */
    public static void setCAFInfoUpdateTimeAndStatus(List<CurAndFixedInfo> curAndFixedInfos, LocalDateTime updateTime) {
        // Sets only the update time, with one shared timestamp for every record in the list.
        curAndFixedInfos.forEach(curAndFixedInfo -> curAndFixedInfo.setUpdateTime(updateTime));
    }
}
