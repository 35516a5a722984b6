/*
 * Validates the query (yyyyMMdd dates, start not after end, end not after today, page defaults),
 * then either queues an asynchronous download or runs the bank download on the caller's thread.
 * Both paths then answer from the stored detail table. So the async path returns only what was
 * stored before this request, while the sync path also includes what the bank just returned.
 * queryFromBank builds a bank request from the client header and body and checks that the bank
 * implements the today and history lookups the range needs. It then runs BankDetailTask directly
 * and turns any failure message left in the context into an exception.
 */
package kd.ebg.aqap.business.detail;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.utils.DetailConvert;
import kd.ebg.aqap.business.detail.utils.DetailUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.task.BankDetailTask;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequestBody;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponseBody;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 交易明细查询：detail 当场向银行查询并入库后分页返回；detailAsync 把查询排入明细线程池（BankDetailTask），
 * 立即按库中已有的明细分页返回
 */
public class DetailMethod implements EBServiceMethod<DetailRequest, DetailResponse> {

    private static final String DETAIL_ASYNC = "detailAsync";
    /**
     * Default page size used when the client sends zero or a negative size.
     */
    private static final int PAGE_SIZE = 1000;
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailMethod.class);

    @Override
    public DetailResponse executeClientRequest(DetailRequest request, EBContext context) {
        AccessUtils.checkQueryAllowed(context);
        DetailRequestBody body = request.getBody();
        Preconditions.checkArgument(body != null, MultiLang.getRequestBodyEmptyTip());
        LocalDate startDate = parseDate(body.getStartDate());
        LocalDate endDate = parseDate(body.getEndDate());
        // Equal start and end dates pass, giving a one-day query.
        Preconditions.checkArgument(!startDate.isAfter(endDate), ResManager.loadKDString("开始日期不能晚于结束日期", "DetailMethod_1", "ebg-aqap-business"));
        // Compared with the server's current date, so today is accepted and tomorrow is rejected.
        Preconditions.checkArgument(!endDate.isAfter(LocalDate.now()), ResManager.loadKDString("结束日期不能晚于今天", "DetailMethod_2", "ebg-aqap-business"));
        // The defaults are written back into the request body, so queryFromBank and the response
        // both see page 1 and PAGE_SIZE.
        if (body.getPageNum() <= 0) {
            body.setPageNum(1);
        }
        if (body.getPageSize() <= 0) {
            body.setPageSize(PAGE_SIZE);
        }
        BankAcnt acnt = context.getBankAcnt();
        // A non-blank header currency wins; otherwise the account's own currency is used. This
        // unconverted value drives the stored-page lookup, while queryFromBank converts the same
        // choice to a bank code.
        String currency = StrUtil.isBlank(request.getHeader().getCurrency()) ? acnt.getCurrency() : request.getHeader().getCurrency();
        // The operation name picks the path. Any other name, including null, takes the synchronous
        // bank query.
        if (DETAIL_ASYNC.equals(request.getHeader().getOperationName())) {
            logger.info("账号{}从{}到{}的明细排入异步查询", acnt.getAccNo(), startDate, endDate);
            DetailUtil.async(request, context);
        } else {
            // 从银行下载：已同步过的日期也重新查询
            context.setForceQueryDetail(body.isDownloadFromBank());
            // Runs on this thread and throws if the bank step failed, so a failed download returns
            // an error instead of a page built from stale rows.
            queryFromBank(acnt, startDate, endDate, request, context.getCustomID());
        }
        // The client-name flag is true only for COSMIC-EBG, compared case-insensitively. It and
        // isKeyRepeat are passed to the paging service unchanged.
        Page<DetailInfo> page = DetailInfoService.getInstance().selectForPage(context.getCustomID(), acnt.getBankVersionId(), acnt.getAccNo(),
                currency, startDate, endDate, body.getPageNum(), body.getPageSize(),
                "COSMIC-EBG".equalsIgnoreCase(request.getHeader().getClientName()), body.getIsKeyRepeat());
        DetailResponseBody responseBody = new DetailResponseBody();
        responseBody.setPageNum(body.getPageNum());
        responseBody.setPageSize(body.getPageSize());
        // The total is narrowed from long to int, so counts above Integer.MAX_VALUE would wrap.
        responseBody.setTotalCount((int) page.getTotalElements());
        responseBody.setDetails(page.getContent().stream().map(DetailConvert::convert).collect(Collectors.toList()));
        return new DetailResponse(responseBody);
    }

    /**
     * 当场向银行查询账号在日期范围内的明细并入库（当日/历史的划分、同步记录与去重由 BankDetailTask 处理）
     */
    public void queryFromBank(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, DetailRequest detailRequest, String customId) {
        // Reuses the thread's context when present. Otherwise it creates one with fresh sequence
        // IDs and installs it, so BankDetailTask and the failure check below read the same object.
        EBContext context = EBContext.getContext();
        if (context == null) {
            context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customId).bizName("detail").subBizName("detail")
                    .bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence()).build();
            EBContext.setContext(context);
        }
        context.setBankAcnt(bankAcnt);
        context.setBankVersionID(bankAcnt.getBankVersionId());
        context.setBankLoginID(bankAcnt.getBankLoginId());
        // Cleared first, so a message left on a reused context by an earlier run is not taken as a
        // failure of this one.
        context.setExceptionMsg(null);

        EBHeader header = detailRequest.getHeader();
        DetailRequestBody body = detailRequest.getBody();
        BankDetailRequest request = new BankDetailRequest();
        BankHeader bankHeader = new BankHeader();
        request.setHeader(bankHeader);
        bankHeader.setAcnt(bankAcnt);
        bankHeader.setBizType(header.getBizType());
        bankHeader.setSubBizType(header.getSubBizType());
        bankHeader.setClientName(header.getClientName());
        bankHeader.setClientVersion(header.getClientVersion());
        bankHeader.setExtData(header.getExtData());
        bankHeader.setBankVersionID(bankAcnt.getBankVersionId());
        bankHeader.setBankLoginID(bankAcnt.getBankLoginId());
        // The bank header's business sequence is the client's log sequence ID, not the context's.
        bankHeader.setBizSeqID(header.getLogBizSeqID());
        bankHeader.setCustomerID(customId);
        // Uses the same header-first currency choice as executeClientRequest, converted to the
        // bank's code and stored on both the header and the request.
        String bankCurrency = CurrencyUtils.convert2Bank(StrUtil.isBlank(header.getCurrency()) ? bankAcnt.getCurrency() : header.getCurrency());
        bankHeader.setBankCurrency(bankCurrency);
        request.setBankCurrency(bankCurrency);
        request.setPageNum(body.getPageNum());
        request.setPageSize(body.getPageSize());
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setExtData(body.getExtData());
        request.setSerialNo(body.getSerialNo());

        BankBundleManager manager = BankBundleManager.getInstance();
        // A range ending today needs an IDetail implementation, and any start before today needs
        // IHisDetail. So yesterday-to-today needs both, a range ending yesterday needs only
        // IHisDetail, and a today-only range needs only IDetail. The check runs before any bank
        // call.
        if ((endDate.equals(LocalDate.now()) && manager.getImpl(bankAcnt.getBankVersionId(), IDetail.class, request) == null)
                || (startDate.isBefore(LocalDate.now()) && manager.getImpl(bankAcnt.getBankVersionId(), IHisDetail.class, request) == null)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行%s未提供该日期范围的明细查询", "DetailMethod_3", "ebg-aqap-business"),
                    bankAcnt.getBankVersionId()));
        }
        logger.info("同步查询账号{}从{}到{}的明细", bankAcnt.getAccNo(), startDate, endDate);
        // call() runs directly rather than through a pool, so this request waits for the whole
        // bank round trip.
        new BankDetailTask(request, context).call();
        // 银行通讯或解析失败时任务只记日志，失败信息留在上下文中
        if (StrUtil.isNotBlank(context.getExceptionMsg())) {
            throw EBExceiptionUtil.serviceException(context.getExceptionMsg());
        }
    }

    /**
     * Strict yyyyMMdd parsing. Null input or bad text becomes a pre-check error that names the
     * value.
     */
    private static LocalDate parseDate(String date) {
        try {
            return LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException | NullPointerException e) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("日期格式不正确，应为yyyyMMdd：%s", "DetailMethod_0", "ebg-aqap-business"), date));
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Returns the DETAIL enum name for both the sync and async operations.
     */
    public String bizName() {
        return BizName.DETAIL.name();
    }
}
