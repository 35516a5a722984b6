/*
 * Runs the ICBC open platform jobs end to end against one IcbcFront gateway and one host, which
 * all tests share. start() adds twelve older credits to the gateway data, starts the front on port
 * 0, and starts the host with a financing account added and its bank address pointed at the front.
 * The tests cover balance and history balance, paged detail, pay and salary, financing buy and
 * redeem, and balance statement with reconciliation. Each test drives a Method class directly and
 * waits on stored state. The financing() helper submits an order, expects it to be accepted,
 * queries it and returns its final state.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import bankfront.IcbcFront;
import host.Host;
import kd.ebg.aqap.banks.icbc.opa.service.payment.salary.PaymentImpl;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.balancereconciliation.BalanceReconciliationMethod;
import kd.ebg.aqap.business.balancereconciliation.BalanceStatementMethod;
import kd.ebg.aqap.business.balancereconciliation.QueryBalanceReconciliationMethod;
import kd.ebg.aqap.business.financing.BuyFinancingMethod;
import kd.ebg.aqap.business.financing.QueryBuyFinancingMethod;
import kd.ebg.aqap.business.financing.QueryRedeemFinancingMethod;
import kd.ebg.aqap.business.financing.RedeemFinancingMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ICBC open platform (ICBC_OPA, part 018) from the start against the stand-in ICBC gateway, through the SDK stand-in's
 * signed calls: the shipped data files, with 12 more transactions five days ago on 8901000101 (more than the gateway's
 * page of 10) and, in the host, the gateway's financing account 8901000103 (holding 4000 units of LC0001 at 1.25). The
 * jobs behind the licence check start at their method class; 8901000102 pays, 8901000104 is held by the gateway only.
 */
public class IcbcOpaJobsTest {

    /**
     * Account whose balance, history and transactions are read; no test here pays from it.
     */
    private static final String MAIN = "8901000101";
    /**
     * Paying account for pay and salary, and the account used in the statement and reconciliation
     * test.
     */
    private static final String PAYER = "8901000102";
    /**
     * Financing account, added to the host in start(); buy and redeem tests change its balance, so
     * each reads it first.
     */
    private static final String FINANCING = "8901000103";

    private static IcbcFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Twelve credits of 1.00, dated five days back, are more than the gateway's page of 10 and
        // force the detail job onto a second page.
        StringBuilder older = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // The trailing comma lets the entries go in ahead of the shipped first transaction.
            older.append("{\"accNo\": \"" + MAIN + "\", \"date\": \"today-5\", \"side\": \"C\", \"amount\": \"1.00\", \"oppAccName\": \"客户").append(i).append("\"},");
        }
        front = IcbcFront.start(frontData("stubs/src/main/resources/bankfront/icbcopa.json", "\"transactions\": [", "\"transactions\": [" + older), 0);
        // This array opening is used as the text to find and as the prefix of its replacement, so
        // the shipped accounts stay and FINANCING is added ahead of them.
        String accounts = "\"aqap_bank_acnt\": [";
        startHost("src/main/resources/host-data.json", "127.0.0.1:18094/", "127.0.0.1:" + front.port() + "/", accounts, accounts
                + "{\"number\": \"" + FINANCING + "\", \"name\": \"工银开放平台演示公司理财户\", \"custom_id\": \"T0001\", \"bank_version_id\": \"ICBC_OPA\", "
                + "\"bank_login_id\": \"ICBC_OPA-1\", \"iso_currency\": \"CNY\", \"bank_name\": \"中国工商银行\", \"enable\": \"1\"},");
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceAndHistoryBalanceGiveTheGatewaysFigures() throws Exception {
        assertListed("ICBC_OPA");
        assertEquals("500000.00", balance(MAIN));
        // startDate three days back and endDate one day back.
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", MAIN, "{\"startDate\":\"" + day(3) + "\",\"endDate\":\"" + day(1) + "\"}");
        List<Balance> history = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances();
        // The range covers three days, so three closing balances are expected, joined in list
        // order.
        assertEquals("507000.00 495000.00 495000.00", history.stream().map(Balance::getCurrentBalance).collect(Collectors.joining(" ")));
    }

    @Test
    public void detailGivesTheAccountsTransactionsPageByPage() {
        // Days 2 to 0 give only the two shipped transactions; the added credits lie five days
        // back.
        assertEquals("0.00/5000.00 客户甲, 12000.00/0.00 供应商乙", details(MAIN, "detail", 2, 0));
        // Day 5 alone holds the twelve added credits, and all of them, down to 客户12, arrive only
        // if the job followed the gateway past its first page.
        String older = details(MAIN, "detail", 5, 5);
        assertEquals(older, 12, older.split(", ").length);
        assertTrue(older, older.contains("0.00/1.00 客户12"));
        // Days 4 to 3 hold nothing, so the empty string is the expected result.
        assertEquals("", details(MAIN, "detail", 4, 3));
    }

    @Test
    public void payThenQueryGivesTheGatewaysResult() throws Exception {
        BigDecimal before = new BigDecimal(balance(PAYER));
        // Payee arrays read {accNo, name, bank, amount}; the second row's 900000.00 is more than
        // PAYER holds.
        List<PaymentInfo> paid = pay(PAYER, "pay", new String[] {"8901000104", "工银演示客户丁", "中国工商银行", "300.00"},
                new String[] {"6222000000000009", "供应商戊", "中国建设银行", "900000.00"});
        assertEquals(paid.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), (int) paid.get(1).getStatus());
        assertTrue(paid.get(1).getBankMsg(), paid.get(1).getBankMsg().contains("余额不足"));
        // Only the first row's 300.00 leaves the account.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void salaryThenQueryGivesEachRowsResult() throws Exception {
        BigDecimal before = new BigDecimal(balance(PAYER));
        // The fifth element, private, is the payee type the shared pay helper passes for salary
        // rows.
        List<PaymentInfo> paid = pay(PAYER, "pay_for_salary", new String[] {"6222000000000011", "员工甲", "中国工商银行", "200.00", "private"},
                new String[] {"6222000000000012", "员工乙", "中国工商银行", "900000.00", "private"});
        // PaymentImpl here is the imported open platform salary class, which confirms how the host
        // routed pay_for_salary.
        assertEquals(PaymentImpl.class.getName(), paid.get(0).getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId() + " " + PaymentState.FAIL.getId(),
                paid.stream().map(p -> String.valueOf(p.getStatus())).collect(Collectors.joining(" ")));
        assertEquals(before.subtract(new BigDecimal("200.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void buyFinancingThenQueryGivesTheUnitsBoughtAndAnUnknownProductFails() throws Exception {
        BigDecimal before = new BigDecimal(balance(FINANCING));
        // amount plus rollDate is the detail fragment for a buy; redeem passes number instead.
        FinancingInfo bought = financing("buyFinancing", "LC0001", "\"amount\":\"10000.00\",\"rollDate\":\"0\"");
        assertEquals(bought.getErrorMsg(), FinancingState.SUCCESS.getId(), (int) bought.getStatus());
        // 10000.00 bought at a price of 1.25 gives 10000 / 1.25 = 8000.00 units.
        assertEquals("工银理财·稳享固收 8000.00 1.25000", bought.getProductName() + " " + bought.getNumber() + " " + bought.getPrice());
        assertEquals(before.subtract(new BigDecimal("10000.00")), new BigDecimal(balance(FINANCING)));
        FinancingInfo unknown = financing("buyFinancing", "LC9999", "\"amount\":\"100.00\",\"rollDate\":\"0\"");
        assertEquals(FinancingState.FAIL.getId(), (int) unknown.getStatus());
        // The gateway's code 6 and its message naming both the product and the account come back
        // on the order.
        assertEquals("6 产品LC9999或账号" + FINANCING + "不存在", unknown.getBankStatus() + " " + unknown.getBankMsg());
    }

    @Test
    public void redeemFinancingThenQueryCreditsTheUnitsPriceAndMoreThanHeldFails() throws Exception {
        BigDecimal before = new BigDecimal(balance(FINANCING));
        // Redeeming 1000 units at 1.25 credits 1000 × 1.25 = 1250.00.
        FinancingInfo redeemed = financing("redeemFinancing", "LC0001", "\"number\":\"1000.00\"");
        assertEquals(redeemed.getErrorMsg(), FinancingState.SUCCESS.getId(), (int) redeemed.getStatus());
        assertEquals(before.add(new BigDecimal("1250.00")), new BigDecimal(balance(FINANCING)));
        // 99999 units is more than the 4000 held, even with the 8000 the buy test may have added
        // first.
        FinancingInfo tooMany = financing("redeemFinancing", "LC0001", "\"number\":\"99999.00\"");
        assertEquals(FinancingState.FAIL.getId(), (int) tooMany.getStatus());
        assertEquals("持有份额不足", tooMany.getBankMsg());
    }

    @Test
    public void statementThenReconciliationThenItsQueryGiveTheGatewaysStatementAndAnswer() throws Exception {
        // Previous month as yyyyMM; checkStatus Y is sent with the same body to all three calls.
        String month = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
        String body = "{\"month\":\"" + month + "\",\"currency\":\"CNY\",\"accNos\":[\"" + PAYER + "\"],\"checkStatus\":\"Y\"}";
        Supplier<BalanceReconciliation> statement = () -> new BalanceStatementMethod().executeClientRequest(
                request(BalanceStatementRequest.class, "balanceStatement", PAYER, body), EBContext.getContext()).getBody().getBalanceReconciliations().get(0);
        // The statement is fetched again until its balance is filled in, then 20000 is expected
        // for PAYER.
        assertEquals("20000", await(statement, s -> s.getBalance() != null).getBalance());
        new BalanceReconciliationMethod().executeClientRequest(request(BalanceReconciliationRequest.class, "balanceReconciliation", PAYER, body),
                EBContext.getContext());
        Supplier<BalanceReconciliation> query = () -> new QueryBalanceReconciliationMethod().executeClientRequest(
                request(QueryBalanceReconciliationRequest.class, "queryBalanceReconciliation", PAYER, body), EBContext.getContext())
                .getBody().getBalanceReconciliations().get(0);
        // The reconciliation query is repeated until the bank status is "0", and then the host's
        // status and message are checked.
        BalanceReconciliation answered = await(query, r -> "0".equals(r.getBankStatus()));
        assertEquals("BANK_COMPLETED 对账完成", answered.getStatus() + " " + answered.getBankStatusMsg());
        // Three months back has no statement, so the only change is the month in the body.
        String none = body.replace(month, YearMonth.now().minusMonths(3).format(DateTimeFormatter.ofPattern("yyyyMM")));
        try {
            new BalanceReconciliationMethod().executeClientRequest(request(BalanceReconciliationRequest.class, "balanceReconciliation", PAYER, none),
                    EBContext.getContext());
            // This throw sits inside the try but is not an EBPreCheckException, so it escapes the
            // catch and fails the test.
            throw new AssertionError("a month without a statement was answered");
        } catch (EBPreCheckException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("无可反馈的余额对账单记录"));
        }
    }

    /**
     * Buys or redeems (bizType) the product on the financing account with the detail's amount fields, waits until the bank
     * took it, queries it; the order once it is done.
     */
    private static FinancingInfo financing(String bizType, String productCode, String amount) throws Exception {
        // A new batch number for each order; the detail ID is batch-1 and the business number is B
        // plus batch.
        String batch = "F" + Sequence.gen16Sequence();
        // The caller's amount fragment is spliced raw into the single detail object, so it must be
        // valid JSON fields with no trailing comma.
        String body = "{\"batchSeqId\":\"" + batch + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"B" + batch
                + "\",\"accNo\":\"" + FINANCING + "\",\"currency\":\"CNY\",\"productCode\":\"" + productCode + "\"," + amount + "}]}";
        // bizType picks both the submit method and the matching query method below.
        boolean buy = "buyFinancing".equals(bizType);
        if (buy) {
            new BuyFinancingMethod().executeClientRequest(request(BuyFinancingRequest.class, bizType, FINANCING, body), EBContext.getContext());
        } else {
            new RedeemFinancingMethod().executeClientRequest(request(RedeemFinancingRequest.class, bizType, FINANCING, body), EBContext.getContext());
        }
        // Each batch holds exactly one detail, so the first stored row is the order.
        Supplier<FinancingInfo> stored = () -> FinancingService.getInstance().selectByBatchSeqID(batch).get(0);
        // The status must equal SUBMITED once it reaches that level, so even the unknown product
        // and the oversized redemption must be accepted first and fail only at the query.
        assertEquals(FinancingState.SUBMITED.getId(), (int) await(stored, f -> f.getStatus() >= FinancingState.SUBMITED.getId()).getStatus());
        String query = "{\"batchSeqId\":\"" + batch + "\"}";
        if (buy) {
            new QueryBuyFinancingMethod().executeClientRequest(request(QueryBuyFinancingRequest.class, "queryBuyFinancing", FINANCING, query),
                    EBContext.getContext());
        } else {
            new QueryRedeemFinancingMethod().executeClientRequest(request(QueryRedeemFinancingRequest.class, "queryRedeemFinancing", FINANCING, query),
                    EBContext.getContext());
        }
        // Returns once the query has moved the order past SUBMITED, whether to success or failure.
        return await(stored, f -> f.getStatus() > FinancingState.SUBMITED.getId());
    }
}
