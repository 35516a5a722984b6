/*
 * Builds the bank request for querying a signing result from the incoming query request. The
 * account number and voucher come from the body, and the customer ID comes from the current
 * EBContext. The account found for that customer supplies the header's login and bank version. The
 * same login and version are also written back into EBContext, so later steps in the same context
 * see this account's bank.
 */
package kd.ebg.aqap.business.apply.utils;

import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.apply.QueryApplyRequest;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class QueryApplyConvert {

    public static BankQueryApplyRequest convert(QueryApplyRequest paramRequest) {
        BankQueryApplyRequest request = new BankQueryApplyRequest();

        BankHeader header=new BankHeader();
        request.setHeader(header);
        request.setAccountNo(paramRequest.getBody().getAccNo());
        request.setThirdVoucher(paramRequest.getBody().getThirdVoucher());
        // zuID takes the context's custom ID, the same ID used for the account lookup below.
        request.setZuID(EBContext.getContext().getCustomID());
        String accNo = paramRequest.getBody().getAccNo();
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        // If no account matches the account number for this customer, a pre-check exception with
        // the account-empty message stops the call, and the partly filled request is discarded.
        if(mainAcnt == null){
            throw EBExceiptionUtil.preCheckException(MultiLang.getAccountIsEmptyTip());
        }
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setBizType(paramRequest.getHeader().getBizType());
        header.setBizSeqID(paramRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(paramRequest.getHeader().getCustomId());
        header.setSubBizType(paramRequest.getHeader().getSubBizType());
        header.setClientName(paramRequest.getHeader().getClientName());
        header.setClientVersion(paramRequest.getHeader().getClientVersion());
        // Setting these on the shared context, not just on the header, is what makes the account's
        // login and bank version visible to code that reads EBContext after the conversion.
        EBContext.getContext().setBankLoginID(mainAcnt.getBankLoginId());
        EBContext.getContext().setBankVersionID(mainAcnt.getBankVersionId());
        header.setExtData(paramRequest.getHeader().getExtData());
        return request;
    }
}
