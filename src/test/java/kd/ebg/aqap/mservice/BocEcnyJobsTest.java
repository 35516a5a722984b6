/*
 * Runs the BOC_ECNY plug-in against a B2E bank front started in this JVM. start() writes the
 * front's data with 55 extra credits, starts the front and points the host's configured port 18098
 * at it. Balance and detail go through the BankJobs helpers, and payments go through pay. pay
 * submits a batch with PayMethod, waits until every row is submitted, runs QueryPayMethod and then
 * waits for states past submitted. The token test restarts the front on the same port from the
 * same data file, so both are kept in static fields. The status-code test calls the implementation
 * classes directly with XML built in the test, without going through the front.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import bankfront.BocFront;
import host.Host;
import kd.ebg.aqap.banks.boc.ecny.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.recharge.IndividualPayImpl;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 中国银行数字人民币 (BOC_ECNY, part 003) from its method classes against the stand-in B2E front (bankfront.BocFront) on
 * the shipped data files; the front also holds 55 records of wallet 9401000102 three days ago, more than a detail page (50).
 */
public class BocEcnyJobsTest {

    /**
     * Kept so the token test can restart the front from the same data.
     */
    private static String frontFile;
    /**
     * Replaced by the token test, so stop() always shuts down the latest instance.
     */
    private static BocFront front;

    @BeforeClass
    public static void start() throws Exception {
        StringBuilder records = new StringBuilder();
        // 55 credits of 1.00 through 55.00 dated three days back; each amount is distinct so any
        // one record can be picked out, and 55 is more than one page of 50.
        for (int i = 1; i <= 55; i++) {
            records.append("{\"accNo\": \"9401000102\", \"date\": \"today-3\", \"side\": \"C\", \"amount\": \"").append(i)
                    .append(".00\", \"oppAccNo\": \"9401000555\", \"oppAccName\": \"客户甲\", \"oppBankName\": \"C1010411000013\", \"summary\": \"货款\"},");
        }
        // The records go at the head of the shipped transaction array.
        frontFile = frontData("stubs/src/main/resources/bankfront/boc.json", "\"transactions\": [", "\"transactions\": [" + records);
        // Started with port 0; the actual port is read back with front.port() for the host.
        front = BocFront.start(frontFile, 0);
        startHost("src/main/resources/host-data.json", "\"18098\"", "\"" + front.port() + "\"");
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheWalletBalance() throws Exception {
        assertListed("BOC_ECNY");
        assertEquals("80000.00", balance("9401000101"));
    }

    @Test
    public void todayAndHistoryDetailGiveTheWalletsTransactions() {
        // Today has a 500.00 payment out, and yesterday a 2000.00 receipt, in amount out/amount in
        // form.
        assertEquals("500.00/0.00 供应商乙", details("9401000101", "detail", 0, 0));
        assertEquals("0.00/2000.00 客户甲", details("9401000101", "detail", 1, 1));
    }

    @Test
    public void walletTransferMovesTheMoneyAndAShortWalletIsRefused() throws Exception {
        // The exchange test also changes this wallet, so only the change from this value is
        // checked.
        BigDecimal before = new BigDecimal(balance("9401000102"));
        // pay returns the batch's stored rows; with one amount there is just one row.
        PaymentInfo done = pay("9401000102", "数币转数币 货款", "9401000777", "100.00").get(0);
        assertEquals(CompanyPayImpl.class.getName(), done.getImplClassName());
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        // the plug-in reads any code but B001 as unknown, also after its query
        PaymentInfo refused = pay("9401000102", "数币转数币 货款", "9401000777", "900000.00").get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.UNKNOWN.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        // Only the 100.00 transfer leaves the wallet; the refused one moves nothing.
        assertEquals(before.subtract(new BigDecimal("100.00")), new BigDecimal(balance("9401000102")));
    }

    @Test
    public void exchangeRechargesAndDepositsTheWalletAndAShortWalletFails() throws Exception {
        BigDecimal before = new BigDecimal(balance("9401000102"));
        // The recharge adds 1000.00 and the deposit to the bank takes 400.00, so the net change is
        // +600.00; here a refused deposit ends as FAIL, unlike the refused transfer above.
        PaymentInfo recharge = pay("9401000102", "数币充值", "9401000901", "1000.00").get(0);
        assertEquals(IndividualPayImpl.class.getName(), recharge.getImplClassName());
        assertEquals(recharge.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) recharge.getStatus());
        PaymentInfo deposit = pay("9401000102", "数币存银行", "9401000901", "400.00").get(0);
        assertEquals(deposit.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) deposit.getStatus());
        PaymentInfo refused = pay("9401000102", "数币存银行", "9401000901", "900000.00").get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertEquals(before.add(new BigDecimal("600.00")), new BigDecimal(balance("9401000102")));
        // the bank takes one exchange a message: both rows of a batch are sent and done
        for (PaymentInfo each : pay("9401000102", "数币充值", "9401000901", "10.00", "20.00")) {
            assertEquals(each.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) each.getStatus());
        }
        // The batch of 10.00 and 20.00 brings the total change to +630.00.
        assertEquals(before.add(new BigDecimal("630.00")), new BigDecimal(balance("9401000102")));
    }

    @Test
    public void detailPagesFiftyRecordsAtATimeAndADayWithoutRecordsIsEmpty() {
        // Splitting on ', ' gives one entry per record, so 55 entries means both the page of 50
        // and the page of 5 were read; 51.00 is one of the records past the first fifty added.
        String[] pages = details("9401000102", "detail", 3, 3).split(", ");
        assertEquals(55, pages.length);
        assertTrue(Arrays.asList(pages).contains("0.00/51.00 客户甲"));
        assertEquals("", details("9401000102", "detail", 2, 2));
    }

    @Test
    public void aTokenTheFrontNoLongerKnowsIsDroppedAndTheNextCallSignsInAgain() throws Exception {
        // Signs in, leaving the plug-in holding a token.
        assertEquals("80000.00", balance("9401000101"));
        int port = front.port();
        // A front restarted on the same port knows no token that was issued before it.
        front.stop();
        front = BocFront.start(frontFile, port);
        // The first call after the restart does not give the balance because the old token is
        // refused; the plug-in drops the token, and the next call signs in again and gets
        // 80000.00.
        assertTrue(!"80000.00".equals(balance("9401000101")));
        assertEquals("80000.00", balance("9401000101"));
    }

    @Test
    public void routingAndTheAnswersStatusCodes() {
        request(QueryPayRequest.class, "queryPay", "9401000102", "{}");
        PaymentInfo info = new PaymentInfo();
        // Setting only subBizType and explanation is enough for PretreatmentImpl to choose the
        // class.
        info.setSubBizType("pay");
        info.setExplanation("数币转数币");
        assertEquals(CompanyPayImpl.class.getName(), new PretreatmentImpl().getBusiImplInfo(info).getImplName());
        info.setExplanation("数币存银行");
        assertEquals(IndividualPayImpl.class.getName(), new PretreatmentImpl().getBusiImplInfo(info).getImplName());
        // Each case lists a transaction code, the inner rspcod, the transstatus and the expected
        // state. b2e0675 is judged by its code alone, and b2e0672 also by status A, B or C. For
        // example, B011 with B gives FAIL, and B001 with C gives UNKNOWN.
        String[][] cases = {{"b2e0675", "B001", "", "SUCCESS"}, {"b2e0675", "B999", "", "UNKNOWN"}, {"b2e0672", "B001", "A", "SUCCESS"},
                {"b2e0672", "B011", "B", "FAIL"}, {"b2e0672", "B001", "C", "UNKNOWN"}, {"b2eerror", "B999", "", "FAIL"}};
        for (String[] c : cases) {
            PaymentInfo payment = new PaymentInfo();
            BankPayRequest bankRequest = new BankPayRequest();
            bankRequest.setPaymentInfos(Collections.singletonList(payment));
            // b2eerror builds a b2e0672 inner block inside an outer trn-b2eerror-rs element.
            String code = "b2eerror".equals(c[0]) ? "b2e0672" : c[0];
            // The outer rspcod is B001 in every case except b2eerror, where the outer status
            // carries c[1].
            String xml = "<bocb2e><trans><trn-" + c[0] + "-rs><status><rspcod>" + ("b2eerror".equals(c[0]) ? c[1] : "B001")
                    + "</rspcod><rspmsg>m</rspmsg></status><" + code + "-rs><status><rspcod>" + c[1] + "</rspcod><rspmsg>m</rspmsg></status><transstatus>"
                    + c[2] + "</transstatus></" + code + "-rs></trn-" + c[0] + "-rs></trans></bocb2e>";
            ("b2e0675".equals(code) ? new CompanyPayImpl() : new IndividualPayImpl()).parse(bankRequest, xml);
            assertEquals(String.join("/", c), PaymentState.valueOf(c[3]).getId(), (int) payment.getStatus());
        }
    }

    /**
     * Pays a new batch from the wallet with a row of each amount and the explanation (which routes it), waits until the bank
     * took them, queries them and waits for the query's answer.
     */
    private static List<PaymentInfo> pay(String accNo, String explanation, String incomeAccNo, String... amounts) throws Exception {
        // A fresh batch id limits selectByBatchSeqID to this batch.
        String batch = "B" + Sequence.gen16Sequence();
        StringBuilder details = new StringBuilder();
        // The total is the sum of the amounts, e.g. 10.00 and 20.00 give 30.00. Detail ids run
        // batch-1, batch-2 and so on, and a comma goes before every row except the first.
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < amounts.length; i++) {
            total = total.add(new BigDecimal(amounts[i]));
            details.append(i == 0 ? "" : ",").append("{\"detailSeqID\":\"").append(batch).append("-").append(i + 1).append("\",\"incomeAccNo\":\"")
                    .append(incomeAccNo).append("\",\"incomeAccName\":\"供应商戊\",\"incomeBankName\":\"中国银行\",\"incomeCnapsCode\":\"104100000004\",")
                    .append("\"amount\":\"").append(amounts[i]).append("\",\"incomeType\":\"company\",\"explanation\":\"").append(explanation)
                    .append("\",\"useCode\":\"-1\",\"useCN\":\"货款\"}");
        }
        // totalCount is written as a JSON number, and totalAmount as a string through
        // toPlainString.
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + total.toPlainString()
                + "\",\"totalCount\":" + amounts.length + ",\"details\":[" + details + "]}");
        request.getHeader().setSubBizType("pay");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch);
        // The first wait needs every row to be at least submitted, so that the query has something
        // to ask about.
        await(stored, ps -> ps.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        QueryPayRequest query = request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}");
        new QueryPayMethod().executeClientRequest(query, EBContext.getContext());
        // The second wait needs every row to have a state id above SUBMITED, which is what the
        // query's answer sets.
        return await(stored, ps -> ps.stream().allMatch(p -> p.getStatus() > PaymentState.SUBMITED.getId()));
    }
}
