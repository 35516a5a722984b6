/*
 * Runs the NORINCO bank plug-in against a local bank front process and a host, both loaded from
 * JSON data files and started once for the class. One test goes through the gateway and expects
 * the licence refusal. The other tests call the balance, detail and payment method classes
 * directly with the thread's EBContext, and one checks which implementation BankBundleManager
 * picks. The payment test uses account 6206000103, which no other test reads.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.header;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import bankfront.NorincoFront;
import host.Host;
import kd.ebg.aqap.banks.norinco.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.norinco.services.payment.CompanyPayImpl;
import kd.ebg.aqap.banks.norinco.services.payment.CompanyQueryPayImpl;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NORINCO (兵工财务) plug-in's jobs from the start against the stand-in bank front: through the gateway they answer the
 * licence refusal; behind the check they start at the method class, with the EBContext EBServiceHandlerEnhance builds.
 */
public class NorincoJobsTest {

    private static NorincoFront front;

    @BeforeClass
    public static void start() throws Exception {
        // The front starts first because the host's data file is filled in with the front's port
        // in place of ${frontPort}.
        front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
        startHost("src/test/resources/norinco/host-data.json", "${frontPort}", String.valueOf(front.port()));
    }

    @AfterClass
    public static void stop() {
        // The host is stopped before the front it talks to.
        Host.stop();
        front.stop();
    }

    @Test
    public void theStartRegistersNorincoAndTheGatewayAnswersTheLicenceRefusal() throws Exception {
        assertListed("NORINCO");
        // The call carries the current time and GatewayTest.KEY. The refusal text is looked for
        // inside the data field of the gateway's answer, and the whole answer is the failure
        // message.
        JSONObject refused = GatewayTest.response(GatewayTest.gateway("balance", "{\"header\":" + header("balance", "6206000101") + ",\"body\":{}}",
                System.currentTimeMillis(), GatewayTest.KEY));
        assertTrue(refused.toJSONString(), refused.getString("data").contains("未取得银企云许可"));
    }

    @Test
    public void balanceAndBatchBalanceGiveTheFrontsBalances() {
        // The single-account request has the job name balance and an empty body; the batch request
        // below names both accounts in accNos.
        BatchBalanceRequest one = request(BatchBalanceRequest.class, "balance", "6206000101", "{}");
        List<Balance> balances = new BalanceMethod().executeClientRequest(one, EBContext.getContext()).getBody().getBalances();
        assertEquals(1, balances.size());
        // The balance's error text is the failure message, so a refused query shows why.
        assertEquals(balances.get(0).getError(), "100000.00", balances.get(0).getCurrentBalance());

        BatchBalanceRequest batch = request(BatchBalanceRequest.class, "batchBalance", "6206000101", "{\"accNos\":[\"6206000101\",\"6206000102\"]}");
        balances = new BalanceMethod().executeClientRequest(batch, EBContext.getContext()).getBody().getBalances();
        // The account=balance pairs are sorted before joining, so the order of the batch answer
        // does not matter.
        assertEquals("6206000101=100000.00 6206000102=2500.50", balances.stream().map(b -> b.getAccNo() + "=" + b.getCurrentBalance())
                .sorted().collect(Collectors.joining(" ")));
    }

    @Test
    public void detailTodayAndHistoryGiveTheFrontsTransactions() {
        // The two calls differ only in their last two arguments. The first expects one
        // transaction; the second expects two, joined with a comma and a space.
        assertEquals("0.00/800.00 客户甲", details("6206000101", "detail", 0, 0));
        assertEquals("0.00/30000.00 客户甲, 1200.00/0.00 供应商乙", details("6206000101", "detail", 3, 1));
    }

    @Test
    public void detailAsyncStoresTheFrontsTransactionsForTheNextAnswer() throws Exception {
        // The first call's answer is ignored; the assertion checks what await returns for the
        // repeated call under the non-empty condition.
        details("6206000102", "detailAsync", 0, 0);
        assertEquals("0.00/100.00 客户丙", await(() -> details("6206000102", "detailAsync", 0, 0), s -> !s.isEmpty()));
    }

    @Test
    public void payThenQueryPayMovesThePaymentToTheFrontsStatus() throws Exception {
        // Only the first PaymentInfo of each pay result is checked.
        PaymentInfo done = pay("6206000103", null, new String[] {"9558800009", "供应商丁", "招商银行", "300.00"}).get(0);
        // If the payment is not SUCCESS, the status message becomes the failure text.
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        // the payment's explanation and use come back in the day's detail in their own fields
        DetailRequest request = request(DetailRequest.class, "detail", "6206000103", "{\"startDate\":\"" + day(0) + "\",\"endDate\":\"" + day(0) + "\"}");
        // Takes the first detail of today for the account this test pays from.
        Detail paid = new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails().get(0);
        assertEquals("付款 货款", paid.getExplanation() + " " + paid.getUseCN());
        PaymentInfo refused = pay("6206000103", null, new String[] {"9558800009", "供应商丁", "招商银行", "5000.00"}).get(0);
        // The larger payment must end in FAIL, and its bank message, also used as the failure
        // text, must mention insufficient balance.
        assertEquals(PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        // Read after the refused payment as well, so any debit by the refused 5000.00 would change
        // this value.
        assertEquals("700.00", balance("6206000103"));
    }

    @Test
    public void getImplChoosesNorincosImplementationByMatchAndByClassName() {
        BankBundleManager manager = BankBundleManager.getInstance();
        // For NORINCO, IBalance resolves to BalanceImpl by matching the request, while IHisBalance
        // resolves to null.
        assertTrue(manager.getImpl("NORINCO", IBalance.class, new BankBalanceRequest()) instanceof BalanceImpl);
        assertNull(manager.getImpl("NORINCO", IHisBalance.class, new BankBalanceRequest()));
        assertTrue(manager.getImpl("NORINCO", IPay.class, new PaymentInfo()) instanceof CompanyPayImpl);
        // By class name, the query class comes back for IQueryPay, but asking for IPay with the
        // same name gives null.
        assertTrue(manager.getImplByClassName("NORINCO", IQueryPay.class, CompanyQueryPayImpl.class.getName()) instanceof CompanyQueryPayImpl);
        assertNull(manager.getImplByClassName("NORINCO", IPay.class, CompanyQueryPayImpl.class.getName()));
    }
}
