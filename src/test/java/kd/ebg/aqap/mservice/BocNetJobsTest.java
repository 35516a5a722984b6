/*
 * Drives the BOC_NET plug-in end to end. Each test builds a JSON request with BankJobs.request,
 * runs the business method class directly, then polls the stored CurAndFixedInfo or PaymentInfo
 * with await until the asynchronous job reaches the state it waits for. The front and host start
 * once for the class, so every test shares one front whose balances move as deposits and
 * remittances run. For that reason, tests that move money from 9501000104 compare its balance
 * before and after instead of with fixed figures. Current/fixed instructions go through caf, which
 * submits and then calls queried; notice and cancel build on caf, and the last test feeds written
 * replies straight into the parsers to pin the status-code mapping.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import bankfront.BocFront;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.query.QueryBizStatus;
import kd.ebg.aqap.banks.boc.net.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.currentandfixed.CafCancelNotificationMethod;
import kd.ebg.aqap.business.currentandfixed.CafWithdrawNAccMethod;
import kd.ebg.aqap.business.currentandfixed.CurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.CurrentAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.QueryCurAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.payment.OverseaPayMethod;
import kd.ebg.aqap.business.payment.QueryOverseaPayMethod;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 中国银行网银 B2E (BOC_NET, part 004) from its method classes against the stand-in B2E front (bankfront.BocFront) on the
 * shipped data files: 9501000101 an ordinary account, 9501000102 an aggregate account, 9501000103 a fixed-deposit account,
 * 9501000104 the account the deposits and remittances move money from.
 */
public class BocNetJobsTest {

    /**
     * Shared by all tests: set in start and stopped in stop.
     */
    private static BocFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Started on port 0; the port it actually listens on is read back with port() for the host
        // data.
        front = BocFront.start(frontData("stubs/src/main/resources/bankfront/boc.json"), 0);
        // The host starts after the front because it needs front.port(). The trailing arguments
        // come in pairs: the quoted fixed port, then the quoted port the front bound.
        startHost("src/main/resources/host-data.json", "\"18098\"", "\"" + front.port() + "\"");
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    @Test
    public void todayBalanceGivesTheHeldAvailableAndYesterdaysBalance() throws Exception {
        assertListed("BOC_NET");
        // figures gives current, available and the previous day's available balance joined by "/",
        // or the error text if the balance carries one, so a failure shows the bank's message.
        assertEquals("900000.00/880000.00/897000.00", figures(balances(0, 0, "9501000101").get(0)));
    }

    @Test
    public void batchBalanceAsksForSeveralAccountsInOneMessageWhenSwitchedOn() {
        // A property row switches batch balance on for BOC_NET. It is saved before the call and
        // deleted in finally by its attr_key, so the other tests run with the switch off again
        // even when an assertion fails.
        DynamicObject batch = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        batch.set("object_id", "BOC_NET");
        batch.set("object_name", "BANK_BUSINESS");
        batch.set("attr_key", "BOC_NET_BATCH_BALANCE");
        batch.set("attr_value", "true");
        SaveServiceHelper.save(new DynamicObject[] {batch});
        try {
            List<Balance> both = balances(0, 0, "9501000101", "9501000104");
            assertEquals("900000.00/880000.00/897000.00", figures(both.get(0)));
            // The balance of 9501000104 changes as other tests move money, so it is compared with
            // a single-account read taken now rather than with a fixed figure.
            assertEquals(balance("9501000104"), both.get(1).getCurrentBalance());
        } finally {
            DeleteServiceHelper.delete("aqap_object_properties", QFilter.of("attr_key=?", "BOC_NET_BATCH_BALANCE").toArray());
        }
    }

    @Test
    public void historyBalanceGivesEachDaysClosingBalance() {
        // From two days ago to yesterday gives two balances, one per day, with the older day
        // first.
        assertEquals("898500.00, 897000.00", balances(2, 1, "9501000101").stream().map(Balance::getCurrentBalance).collect(Collectors.joining(", ")));
    }

    @Test
    public void aggregateAccountGivesItsQuotaTodayAndItsClosingBalancesBefore() {
        Balance today = balances(0, 0, "9501000102").get(0);
        // Today the aggregate account reports current and available as different figures; the
        // history below gives one closing balance per day.
        assertEquals("300000.00/250000.00", today.getCurrentBalance() + "/" + today.getAvailableBalance());
        assertEquals("290000.00, 300000.00", balances(2, 1, "9501000102").stream().map(Balance::getCurrentBalance).collect(Collectors.joining(", ")));
    }

    @Test
    public void fixedAccountGivesItsDeposit() {
        Balance fixed = balances(0, 0, "9501000103").get(0);
        assertEquals("100000.00/100000.00 CNY", fixed.getCurrentBalance() + "/" + fixed.getAvailableBalance() + " " + fixed.getCurrency());
    }

    @Test
    public void currentToFixedOpensADepositWhichFixedToCurrentCloses() throws Exception {
        BigDecimal before = new BigDecimal(balance("9501000104"));
        // Opens a 12-period deposit into 9501000105. caf fills in the payer, currency and ids, and
        // returns only once the query has settled on SUCCESS or FAIL.
        CurAndFixedInfo fixed = caf("currentToFixed", "\"amount\":\"20000.00\",\"fixedAccNo\":\"9501000105\",\"depositTermValue\":\"12\",\"nextDepositType\":\"1\"");
        assertEquals(fixed.getErrorMsg(), CurAndFixedState.SUCCESS.getId(), (int) fixed.getStatus());
        assertEquals("1.65/20000.00", fixed.getRate() + "/" + fixed.getAccBal());
        // The payer is debited exactly the deposit amount, with no fee.
        assertEquals(before.subtract(new BigDecimal("20000.00")), new BigDecimal(balance("9501000104")));
        // The close names the deposit by the reqNbr from the opening answer. Afterwards the
        // deposit's balance reads 0.00 and the payer is back at its starting balance.
        CurAndFixedInfo back = caf("fixedToCurrent", "\"amount\":\"20000.00\",\"fixedAccNo\":\"9501000105\",\"reqNbr\":\"" + fixed.getReqNbr() + "\"");
        assertEquals(back.getErrorMsg(), CurAndFixedState.SUCCESS.getId(), (int) back.getStatus());
        assertEquals("0.00", back.getAccBal());
        assertEquals(before, new BigDecimal(balance("9501000104")));
    }

    @Test
    public void aDepositTheAccountCannotCoverFailsOnItsQuery() throws Exception {
        // The amount is far beyond the payer's balance. The instruction is still submitted, and
        // the refusal, whose bank message contains 余额不足 (insufficient balance), only arrives
        // through the query.
        CurAndFixedInfo refused = caf("currentToFixed", "\"amount\":\"90000000.00\",\"fixedAccNo\":\"9501000105\",\"depositTermValue\":\"3\",\"nextDepositType\":\"1\"");
        assertEquals(refused.getErrorMsg(), CurAndFixedState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
    }

    @Test
    public void currentToNoticeOpensANoticeDepositOnWhichANoticeIsMadeAndItIsWithdrawn() throws Exception {
        BigDecimal before = new BigDecimal(balance("9501000104"));
        CurAndFixedInfo notice = caf("currentToNotice", "\"amount\":\"500000.00\",\"fixedAccNo\":\"9501000106\",\"inftyp\":\"07\"");
        assertEquals(notice.getErrorMsg(), CurAndFixedState.SUCCESS.getId(), (int) notice.getStatus());
        assertEquals("0.55/500000.00", notice.getRate() + "/" + notice.getAccBal());
        assertEquals(before.subtract(new BigDecimal("500000.00")), new BigDecimal(balance("9501000104")));
        // Making the notice yields the notifyId that the withdrawal below must quote together with
        // the deposit's reqNbr.
        CurAndFixedInfo made = notice(notice);
        // A fresh batch id, so the withdrawal's stored record is separate from the deposit's and
        // queried finds it alone.
        String batch = "W" + Sequence.gen16Sequence();
        CurrentAndFixedExRequest withdraw = request(CurrentAndFixedExRequest.class, "withdrawFromNAcc", "9501000104", "{\"batchSeqId\":\"" + batch
                + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch + "\",\"reqNbr\":\"" + notice.getReqNbr() + "\",\"notifyId\":\""
                + made.getNotifyId() + "\",\"accNo\":\"9501000104\",\"accName\":\"中行演示集团二部\",\"acntBank\":\"中国银行\",\"currency\":\"CNY\","
                + "\"amount\":\"500000.00\",\"fixedAccNo\":\"9501000106\"}]}");
        // queried maps this sub-business type to its query type with findQByName, so the same name
        // is used in both places.
        withdraw.getHeader().setSubBizType("withdrawFromNAcc");
        new CafWithdrawNAccMethod().executeClientRequest(withdraw, EBContext.getContext());
        CurAndFixedInfo withdrawn = queried(batch, "withdrawFromNAcc");
        assertEquals(withdrawn.getErrorMsg(), CurAndFixedState.SUCCESS.getId(), (int) withdrawn.getStatus());
        // Withdrawing the full 500000.00 restores the payer to exactly its balance before the
        // deposit.
        assertEquals(before, new BigDecimal(balance("9501000104")));
    }

    @Test
    public void aNoticeIsCancelledAndTheNextQueryFinishesTheCancellation() throws Exception {
        // Uses its own deposit account, 9501000107, so it does not touch the notice deposit of the
        // previous test.
        CurAndFixedInfo made = notice(caf("currentToNotice", "\"amount\":\"500000.00\",\"fixedAccNo\":\"9501000107\",\"inftyp\":\"01\""));
        // The first cancel ends at NTS_CANCEL_SUBMITTED. Because cancel writes that state back
        // into made, the second cancel waits for a change from it and ends at NTS_CANCEL_FINISHED.
        assertEquals(CurAndFixedState.NTS_CANCEL_SUBMITTED.getId(), (int) cancel(made).getStatus());
        assertEquals(CurAndFixedState.NTS_CANCEL_FINISHED.getId(), (int) cancel(made).getStatus());
    }

    @Test
    public void overseaPayThenQueryGivesTheRemittanceAndAShortAccountFails() throws Exception {
        BigDecimal before = new BigDecimal(balance("9501000104"));
        // remit pays 1000.00 with fee type 01 charged to the payer's own account. The answer names
        // OverseaPayImpl, a remittance number starting OR and a payer fee of 80.00.
        PaymentInfo done = remit("1000.00");
        assertEquals(OverseaPayImpl.class.getName(), done.getImplClassName());
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        assertTrue(done.getRemitNo(), done.getRemitNo().startsWith("OR"));
        assertEquals("80.00", done.getPayerFeeAmount());
        PaymentInfo refused = remit("90000000.00");
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        // Only the successful remittance and its fee leave the account: 1000.00 + 80.00 = 1080.00.
        // The refused 90000000.00 costs nothing.
        assertEquals(before.subtract(new BigDecimal("1080.00")), new BigDecimal(balance("9501000104")));
    }

    @Test
    public void statusCodesOfTheInstructionAndRemittanceAnswers() {
        request(QueryCurAndFixedRequest.class, "queryCurrentAndFixed", "9501000104", "{}");
        // Each pair is an inner rspcod and the CurAndFixedState expected for it. The outer status
        // is always B001, so only the per-instruction code varies; B054 and B003 both count as
        // UNKNOWN.
        String[][] query = {{"B001", "SUCCESS"}, {"B011", "FAIL"}, {"B054", "UNKNOWN"}, {"B003", "UNKNOWN"}};
        for (String[] c : query) {
            CurAndFixedInfo info = new CurAndFixedInfo();
            info.setDetailSeqId("D1");
            BankCurAndFixedRequest request = new BankCurAndFixedRequest();
            request.setCafInfos(Collections.singletonList(info));
            // The reply is tied to the info through insid, which equals the detail sequence id D1
            // set above.
            new QueryBizStatus().parse(request, "<bocb2e><trans><trn-b2e0007-rs><status><rspcod>B001</rspcod></status><b2e0007-rs><insid>D1</insid><status><rspcod>"
                    + c[0] + "</rspcod><rspmsg>m</rspmsg></status></b2e0007-rs></trn-b2e0007-rs></trans></bocb2e>");
            // The code is the assertion message, so a failing row names which rspcod was mapped
            // wrongly.
            assertEquals(c[0], CurAndFixedState.valueOf(c[1]).getId(), (int) info.getStatus());
        }
        // For remittances B001 means SUBMITED rather than SUCCESS, and 1014, like B054, gives
        // UNKNOWN.
        String[][] remit = {{"B001", "SUBMITED"}, {"1014", "UNKNOWN"}, {"B011", "FAIL"}, {"B054", "UNKNOWN"}};
        for (String[] c : remit) {
            PaymentInfo info = new PaymentInfo();
            info.setBankDetailSeqID("R1");
            BankPayRequest request = new BankPayRequest();
            request.setPaymentInfos(Collections.singletonList(info));
            // Here the reply is matched through ERP_REF against the bank detail sequence id R1.
            new OverseaPayImpl().parse(request, "<bocb2e><trans><trn-b2e0200-rs><status><rspcod>B001</rspcod></status><b2e0200-rs><ERP_REF>R1</ERP_REF><status><rspcod>"
                    + c[0] + "</rspcod><rspmsg>m</rspmsg></status></b2e0200-rs></trn-b2e0200-rs></trans></bocb2e>");
            assertEquals(c[0], PaymentState.valueOf(c[1]).getId(), (int) info.getStatus());
        }
    }

    /**
     * Days are counted back from today, so (0, 0) asks for today only and (2, 1) for two days ago
     * through yesterday. The header carries the first account, while the body lists every account.
     * The balances come back as a list that the tests index by position.
     */
    private static List<Balance> balances(int fromDaysAgo, int toDaysAgo, String... accNos) {
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", accNos[0], "{\"accNos\":[\"" + String.join("\",\"", accNos)
                + "\"],\"startDate\":\"" + day(fromDaysAgo) + "\",\"endDate\":\"" + day(toDaysAgo) + "\"}");
        return new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances();
    }

    private static String figures(Balance balance) {
        // The error text takes precedence, so a failed balance prints its message instead of null
        // figures.
        return balance.getError() != null ? balance.getError()
                : balance.getCurrentBalance() + "/" + balance.getAvailableBalance() + "/" + balance.getLastDayAvailableBalance();
    }

    /** Sends a current/fixed instruction from 9501000104 (detail: its other fields), waits for the bank's answer, queries it and waits. */
    private static CurAndFixedInfo caf(String subBizType, String detail) throws Exception {
        // The detail id is the batch id plus "-1" and the business number is the batch id, so each
        // call has one detail that queried reads with get(0).
        String batch = "C" + Sequence.gen16Sequence();
        CurrentAndFixedRequest request = request(CurrentAndFixedRequest.class, "currentAndFixed", "9501000104", "{\"batchSeqId\":\"" + batch
                + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch + "\",\"accNo\":\"9501000104\","
                + "\"accName\":\"中行演示集团二部\",\"acntBank\":\"中国银行\",\"currency\":\"CNY\"," + detail + "}]}");
        // The business type stays currentAndFixed; the sub-business type picks the operation, such
        // as currentToFixed, fixedToCurrent or noticeToCurrent.
        request.getHeader().setSubBizType(subBizType);
        new CurrentAndFixedMethod().executeClientRequest(request, EBContext.getContext());
        return queried(batch, subBizType);
    }

    /** Makes a notice on the notice deposit (noticeToCurrent) and checks the bank made it. */
    private static CurAndFixedInfo notice(CurAndFixedInfo deposit) throws Exception {
        // The notice repeats the deposit's amount, deposit account and reqNbr, so it covers the
        // whole deposit.
        CurAndFixedInfo made = caf("noticeToCurrent", "\"amount\":\"" + deposit.getAmount() + "\",\"fixedAccNo\":\"" + deposit.getFixedAccNo()
                + "\",\"reqNbr\":\"" + deposit.getReqNbr() + "\"");
        assertEquals(made.getErrorMsg(), CurAndFixedState.SUCCESS.getId(), (int) made.getStatus());
        assertTrue(made.getNotifyId(), made.getNotifyId().startsWith("N"));
        return made;
    }

    /** Asks to cancel the notice (a new batch each time) and waits until its state changed. */
    private static CurAndFixedInfo cancel(CurAndFixedInfo made) throws Exception {
        int before = made.getStatus();
        String batch = "N" + Sequence.gen16Sequence();
        kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest request = request(
                kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest.class, "cancelNotification", "9501000104",
                "{\"batchSeqId\":\"" + batch + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"notifyId\":\"" + made.getNotifyId()
                        + "\",\"fixedAccNo\":\"" + made.getFixedAccNo() + "\"}]}");
        request.getHeader().setSubBizType("cancelNotification");
        new CafCancelNotificationMethod().executeClientRequest(request, EBContext.getContext());
        // Reads the notice's own batch, not the cancel batch, because the state being followed is
        // on the notice's record.
        Supplier<CurAndFixedInfo> stored = () -> CurAndFixedService.getInstance().selectByBatchSeqID(made.getBatchSeqId()).get(0);
        // Skips both the unchanged state and the in-between NTS_CANCEL_REQ, so the result is the
        // bank's answer to the cancel.
        CurAndFixedInfo info = await(stored, i -> i.getStatus() != before && i.getStatus() != CurAndFixedState.NTS_CANCEL_REQ.getId());
        made.setStatus(info.getStatus());
        return info;
    }

    /** Waits for the bank's answer to the batch's instruction, queries it and waits for its final state. */
    private static CurAndFixedInfo queried(String batch, String subBizType) throws Exception {
        Supplier<CurAndFixedInfo> stored = () -> CurAndFixedService.getInstance().selectByBatchSeqID(batch).get(0);
        // Waits until the submission answer has filled in the bank status, so the query is sent
        // only after the bank has answered the instruction.
        await(stored, i -> StringUtils.isNotEmpty(i.getBankStatus()));
        QueryCurAndFixedRequest query = request(QueryCurAndFixedRequest.class, "queryCurrentAndFixed", "9501000104", "{\"batchSeqId\":\"" + batch + "\"}");
        // The query's sub-business type is derived from the instruction's own, for example
        // currentToFixed gives its matching query type.
        query.getHeader().setSubBizType(CurAndFixedBizType.findQByName(subBizType));
        new QueryCurAndFixedMethod().executeClientRequest(query, EBContext.getContext());
        // Only SUCCESS or FAIL ends the wait, so a test never sees an intermediate state.
        return await(stored, i -> i.getStatus() == CurAndFixedState.SUCCESS.getId() || i.getStatus() == CurAndFixedState.FAIL.getId());
    }

    /** Remits the amount in CNY from 9501000104 to a Hong Kong payee (fee OUR), waits until the bank took it, queries it and waits. */
    private static PaymentInfo remit(String amount) throws Exception {
        String batch = "R" + Sequence.gen16Sequence();
        // A CNY-to-CNY remittance: the exchange rate is 1, the actual amount equals the amount,
        // and the fee is charged to the paying account itself.
        OverseaPayRequest request = request(OverseaPayRequest.class, "overseaPay", "9501000104", "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"012345678901\",\"incomeAccName\":\"HK SUPPLIER LTD\","
                + "\"incomeType\":\"company\",\"incomeBankName\":\"BANK OF CHINA (HONG KONG)\",\"incomeBankAddress\":\"1 GARDEN ROAD\",\"incomeCountry\":\"HK\","
                + "\"incomeCity\":\"HONG KONG\",\"incomeSwiftCode\":\"BKCHHKHH\",\"amount\":\"" + amount + "\",\"payCurrency\":\"CNY\",\"actualAmount\":\"" + amount + "\",\"exchangeRate\":\"1\","
                + "\"payerFeeType\":\"01\",\"payerFeeAccNo\":\"9501000104\",\"explanation\":\"货款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("overseaPay");
        new OverseaPayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<PaymentInfo> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0);
        // Relies on state ids being ordered: any id at or past SUBMITED means the bank has taken
        // the remittance. The final wait at 279 needs an id strictly past it.
        await(stored, p -> p.getStatus() >= PaymentState.SUBMITED.getId());
        QueryOverseaPayRequest query = request(QueryOverseaPayRequest.class, "queryOverseaPay", "9501000104", "{\"batchSeqId\":\"" + batch + "\"}");
        new QueryOverseaPayMethod().executeClientRequest(query, EBContext.getContext());
        return await(stored, p -> p.getStatus() > PaymentState.SUBMITED.getId());
    }
}
