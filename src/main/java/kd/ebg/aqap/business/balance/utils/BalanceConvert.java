/*
 * Converts balance queries in both directions between the client-side batch objects and the
 * bank-side objects. On the way out, a batch request becomes a bank request: the main account is
 * looked up by the header account number and the context's custom ID, a bank currency is resolved,
 * and the yyyyMMdd date range is parsed. On the way back, each bank BalanceInfo is mapped through
 * the single-entry overload into a Balance, with the currency turned back to ISO and amounts
 * written as strings. Null amounts are left unset rather than written as text.
 */
package kd.ebg.aqap.business.balance.utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponseBody;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class BalanceConvert {
    /**
     * Builds the bank header from the stored main account (login ID, version ID) plus the client
     * header fields, so the account lookup must succeed before any header field is filled.
     */
    public static BankBalanceRequest convert(BatchBalanceRequest batchBalanceRequest) {
        BankBalanceRequest request = new BankBalanceRequest();
        BankHeader header = new BankHeader();
        request.setHeader(header);
        String accNo = batchBalanceRequest.getHeader().getAccNo();
        List<String> accNos = batchBalanceRequest.getBody().getAccNos();
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        // The product sequence goes onto the account only when the body asks for exactly one
        // account and it equals the header account, and only the first sequence is used; for
        // example header "A", accNos ["A"], prdSeqs ["P1"] sets "P1", while accNos ["A","B"] sets
        // nothing.
        if (accNos.size() == 1 && accNo.equals(accNos.get(0)) && CollectionUtil.isNotEmpty(batchBalanceRequest.getBody().getPrdSeqs())) {
            mainAcnt.setPrdSeq(batchBalanceRequest.getBody().getPrdSeqs().get(0));
        }
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setBizType(batchBalanceRequest.getHeader().getBizType());
        header.setBizSeqID(batchBalanceRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(batchBalanceRequest.getHeader().getCustomId());
        header.setSubBizType(batchBalanceRequest.getHeader().getSubBizType());
        header.setClientName(batchBalanceRequest.getHeader().getClientName());
        header.setClientVersion(batchBalanceRequest.getHeader().getClientVersion());
        // 币别如果传了的话，就用传的，否则默认用账号对应的币别
        String isoCurrency = batchBalanceRequest.getHeader().getCurrency();
        if (StringUtils.isEmpty(isoCurrency)) {
            isoCurrency = mainAcnt.getCurrency();
        }
        // Whichever ISO code was chosen is mapped to the bank's code; an empty mapping stops the
        // request with a pre-check error naming that ISO code before any date is parsed.
        String bankCurrency = CurrencyUtils.convert2Bank(isoCurrency);
        if (StringUtils.isEmpty(bankCurrency)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("无法找到:%s对应的银行币别，请在币别管理界面维护。", "BalanceConvert_2", "ebg-aqap-business", new Object[0]), isoCurrency));
        }
        header.setBankCurrency(bankCurrency);
        header.setExtData(batchBalanceRequest.getHeader().getExtData());
        String startDateStr = batchBalanceRequest.getBody().getStartDate();
        String endDateStr = batchBalanceRequest.getBody().getEndDate();
        // Both dates must be in the compact yyyyMMdd form of BASIC_ISO_DATE; any other form, or a
        // null string, makes LocalDate.parse throw.
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        // The body currency is the same bank code already set on the header.
        request.setCurrency(bankCurrency);
        request.setExtData(batchBalanceRequest.getBody().getExtData());
        return request;
    }

    public static BatchBalanceResponse convert(EBBankBalanceResponse bankBalanceResponse) {
        BatchBalanceResponse response = new BatchBalanceResponse();
        BatchBalanceResponseBody body = new BatchBalanceResponseBody();
        response.setBody(body);
        List<BalanceInfo> balances = bankBalanceResponse.getBalances();
        response.setExtData(bankBalanceResponse.getExtData());
        // Each bank entry is converted by the BalanceInfo overload in its original order; an empty
        // list yields an empty balance list.
        body.setBalances(balances.stream().map(BalanceConvert::convert).collect(Collectors.toList()));
        return response;
    }

    /**
     * Copies the account number, balance ID and error as they are, and renders the balance time
     * with its toString form.
     */
    public static Balance convert(BalanceInfo info) {
        Balance balance = new Balance();
        balance.setAccNo(info.getBankAcnt().getAccNo());
        balance.setBalanceDateTime(info.getBalanceDateTime().toString());
        balance.setBalanceID(info.getBalanceID());
        // The bank currency code is mapped back to ISO so the client sees the same kind of code it
        // sent.
        balance.setCurrency(CurrencyUtils.convert2Iso(info.getBankCurrency()));
        // String.valueOf uses BigDecimal.toString, so a value such as 1E+3 keeps its exponent form
        // instead of becoming "1000".
        if (isNotNull(info.getCurrentBalance())) {
            balance.setCurrentBalance(String.valueOf(info.getCurrentBalance()));
        }
        if (isNotNull(info.getAvailableBalance())) {
            balance.setAvailableBalance(String.valueOf(info.getAvailableBalance()));
        }
        if (isNotNull(info.getLastDayAvlBalance())) {
            balance.setLastDayAvailableBalance(String.valueOf(info.getLastDayAvlBalance()));
        }
        if (isNotNull(info.getFreezeBalance())) {
            balance.setFreezeBalance(String.valueOf(info.getFreezeBalance()));
        }
        balance.setError(info.getError());
        // The extra account number is copied only when it is non-empty, so an empty value leaves
        // the field unset.
        if (StringUtils.isNotEmpty(info.getExtraBankAcnt())) {
            balance.setExtraAccNo(info.getExtraBankAcnt());
        }
        return balance;
    }

    private static boolean isNotNull(BigDecimal obj) {
        return obj != null;
    }
}
