/*
 * Turns an incoming detail request into a bank-level request and runs it on a worker pool without
 * waiting for it. async copies header data from the request, takes the bank account from the
 * current thread's context and parses the date range. It then submits a BankDetailTask, built with
 * the caller's context, to a pool chosen by customer and bank login.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankDetailTask;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class DetailUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailUtil.class);

    public static void async(DetailRequest request, EBContext context) {
        BankDetailRequest bankDetailRequest = new BankDetailRequest();
        BankHeader header = new BankHeader();
        bankDetailRequest.setHeader(header);

        // The account comes from the context bound to the current thread, not from the context
        // argument, so a context must be active on the calling thread.
        BankAcnt acnt = EBContext.getContext().getBankAcnt();
        header.setAcnt(acnt);
        header.setBizType(request.getHeader().getBizType());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());
        header.setExtData(request.getHeader().getExtData());

        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(request.getHeader().getLogBizSeqID());

        header.setCustomerID(request.getHeader().getCustomId());
        String bankCurrency = request.getHeader().getCurrency();
        header.setBankCurrency(bankCurrency);

        bankDetailRequest.setPageSize(request.getBody().getPageSize());
        bankDetailRequest.setPageNum(request.getBody().getPageNum());
        bankDetailRequest.setBankCurrency(bankCurrency);

        // Dates must be in basic ISO form, eight digits for year, month and day with no
        // separators; a malformed value throws here, before anything is submitted.
        LocalDate startDate = LocalDate.parse(request.getBody().getStartDate(), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(request.getBody().getEndDate(), DateTimeFormatter.BASIC_ISO_DATE);
        bankDetailRequest.setStartDate(startDate);
        bankDetailRequest.setEndDate(endDate);
        bankDetailRequest.setExtData(request.getBody().getExtData());
        bankDetailRequest.setSerialNo(request.getBody().getSerialNo());

        // The pool is chosen by the passed context's customer id together with the account's bank
        // login id, so different customers or logins use separate pools.
        String customerId = context.getCustomID();
        String bankLoginId = bankDetailRequest.getHeader().getBankLoginID();
        // submit returns at once, and the task's outcome is not read here.
        EBThreadPools.getDetailThreadPool(customerId, bankLoginId).submit(new BankDetailTask(bankDetailRequest, context));
    }
}
