package kd.ebg.aqap.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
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
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.JsonUtil;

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
        front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
        String data = new String(Files.readAllBytes(Paths.get("src/test/resources/norinco/host-data.json")), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("norinco-host", ".json");
        Files.write(file, data.replace("${frontPort}", String.valueOf(front.port())).getBytes(StandardCharsets.UTF_8));
        System.setProperty("ebg.sign.key", GatewayTest.KEY);
        GatewayTest.port = Host.start(file.toString(), 0);
        Files.delete(file);
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String header(String bizType, String accNo) {
        return "{\"bizType\":\"" + bizType + "\",\"accNo\":\"" + accNo + "\",\"currency\":\"CNY\",\"requestTime\":" + System.currentTimeMillis() + "}";
    }

    /** The request as the handler parses it, and the EBContext it builds for the method. */
    private static <T extends EBRequest> T request(Class<T> type, String bizType, String accNo, String body) {
        T request = JsonUtil.json2Obj("{\"header\":" + header(bizType, accNo) + ",\"body\":" + body + "}", type);
        request.getHeader().setCustomId("T0001");
        request.getHeader().setLogBizSeqID(Sequence.gen18Sequence());
        BankAcnt acnt = new BankAcntRepository().findEnableByAccNo(accNo);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID("T0001").bizName(bizType)
                .bankVersionID(acnt.getBankVersionId()).logBizSeqID(request.getHeader().getLogBizSeqID())
                .bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence()).build();
        context.setBankAcnt(acnt);
        context.setBankLoginID(acnt.getBankLoginId());
        EBContext.setContext(context);
        return request;
    }

    private static <T> T await(Supplier<T> value, Predicate<T> done) throws InterruptedException {
        T v = value.get();
        for (int i = 0; i < 100 && !done.test(v); i++) {
            Thread.sleep(100);
            v = value.get();
        }
        return v;
    }

    @Test
    public void theStartRegistersNorincoAndTheGatewayAnswersTheLicenceRefusal() throws Exception {
        assertTrue(BankBundleManager.getInstance().getBankVersions().stream().anyMatch(v -> "NORINCO".equals(v.getBankVersionID())));
        String list = GatewayTest.gateway("listBank", "{\"header\":{\"bizType\":\"listBank\",\"currency\":\"CNY\"},\"body\":{}}",
                System.currentTimeMillis(), GatewayTest.KEY).toJSONString();
        assertTrue(list, list.contains("NORINCO"));
        JSONObject refused = GatewayTest.response(GatewayTest.gateway("balance", "{\"header\":" + header("balance", "6206000101") + ",\"body\":{}}",
                System.currentTimeMillis(), GatewayTest.KEY));
        assertTrue(refused.toJSONString(), refused.getString("data").contains("未取得银企云许可"));
    }

    @Test
    public void balanceAndBatchBalanceGiveTheFrontsBalances() {
        BatchBalanceRequest one = request(BatchBalanceRequest.class, "balance", "6206000101", "{}");
        List<Balance> balances = new BalanceMethod().executeClientRequest(one, EBContext.getContext()).getBody().getBalances();
        assertEquals(1, balances.size());
        assertEquals(balances.get(0).getError(), "100000.00", balances.get(0).getCurrentBalance());

        BatchBalanceRequest batch = request(BatchBalanceRequest.class, "batchBalance", "6206000101", "{\"accNos\":[\"6206000101\",\"6206000102\"]}");
        balances = new BalanceMethod().executeClientRequest(batch, EBContext.getContext()).getBody().getBalances();
        assertEquals("6206000101=100000.00 6206000102=2500.50", balances.stream().map(b -> b.getAccNo() + "=" + b.getCurrentBalance())
                .sorted().collect(Collectors.joining(" ")));
    }

    private static String details(String accNo, String operation, int fromDaysAgo, int toDaysAgo) {
        DetailRequest request = request(DetailRequest.class, "detail", accNo,
                "{\"startDate\":\"" + day(fromDaysAgo) + "\",\"endDate\":\"" + day(toDaysAgo) + "\"}");
        request.getHeader().setOperationName(operation);
        List<Detail> details = new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails();
        return details.stream().map(d -> d.getDebitAmount() + "/" + d.getCreditAmount() + " " + d.getOppAccName()).sorted()
                .collect(Collectors.joining(", "));
    }

    @Test
    public void detailTodayAndHistoryGiveTheFrontsTransactions() {
        assertEquals("0.00/800.00 客户甲", details("6206000101", "detail", 0, 0));
        assertEquals("0.00/30000.00 客户甲, 1200.00/0.00 供应商乙", details("6206000101", "detail", 3, 1));
    }

    @Test
    public void detailAsyncStoresTheFrontsTransactionsForTheNextAnswer() throws Exception {
        details("6206000102", "detailAsync", 0, 0);
        assertEquals("0.00/100.00 客户丙", await(() -> details("6206000102", "detailAsync", 0, 0), s -> !s.isEmpty()));
    }

    private static List<PaymentInfo> pay(String batch, String amount) throws Exception {
        PayRequest request = request(PayRequest.class, "pay", "6206000103", "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"9558800009\",\"incomeAccName\":\"供应商丁\","
                + "\"incomeBankName\":\"招商银行\",\"amount\":\"" + amount + "\",\"explanation\":\"付款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        List<PaymentInfo> submitted = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID(batch),
                l -> l.get(0).getStatus() == PaymentState.SUBMITED.getId());
        assertEquals(submitted.get(0).getStatusMsg(), PaymentState.SUBMITED.getId(), (int) submitted.get(0).getStatus());
        QueryPayRequest query = request(QueryPayRequest.class, "queryPay", "6206000103", "{\"batchSeqId\":\"" + batch + "\"}");
        new QueryPayMethod().executeClientRequest(query, EBContext.getContext());
        return await(() -> PaymentInfoService.getInstance().selectByBatchSeqID(batch), l -> l.get(0).getStatus() > PaymentState.SUBMITED.getId());
    }

    @Test
    public void payThenQueryPayMovesThePaymentToTheFrontsStatus() throws Exception {
        PaymentInfo done = pay("B" + Sequence.gen16Sequence(), "300.00").get(0);
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        PaymentInfo refused = pay("B" + Sequence.gen16Sequence(), "5000.00").get(0);
        assertEquals(PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        BatchBalanceRequest balance = request(BatchBalanceRequest.class, "balance", "6206000103", "{}");
        assertEquals("700.00", new BalanceMethod().executeClientRequest(balance, EBContext.getContext()).getBody().getBalances().get(0).getCurrentBalance());
    }

    @Test
    public void getImplChoosesNorincosImplementationByMatchAndByClassName() {
        BankBundleManager manager = BankBundleManager.getInstance();
        assertTrue(manager.getImpl("NORINCO", IBalance.class, new BankBalanceRequest()) instanceof BalanceImpl);
        assertNull(manager.getImpl("NORINCO", IHisBalance.class, new BankBalanceRequest()));
        assertTrue(manager.getImpl("NORINCO", IPay.class, new PaymentInfo()) instanceof CompanyPayImpl);
        assertTrue(manager.getImplByClassName("NORINCO", IQueryPay.class, CompanyQueryPayImpl.class.getName()) instanceof CompanyQueryPayImpl);
        assertNull(manager.getImplByClassName("NORINCO", IPay.class, CompanyQueryPayImpl.class.getName()));
    }
}
