package kd.ebg.aqap.mservice;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import bankfront.ApFront;
import host.Host;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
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

/**
 * What the bank plug-in tests share: the host started on a data file whose bank login points at a test's front, and the
 * jobs behind the licence check started at their method class with the EBContext that EBServiceHandlerEnhance builds.
 */
public final class BankJobs {

    private BankJobs() {
    }

    /** Starts the host on the data file with each "from" text replaced by its "to" text (pairs). */
    static void startHost(String dataFile, String... replacements) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        // Replacements come in from/to pairs and are applied in order, each to the result of the
        // one before, replacing every occurrence. An odd count throws on the missing "to".
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Path file = Files.createTempFile("bank-host", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        // The host gets the same key that GatewayTest.gateway signs with.
        System.setProperty("ebg.sign.key", GatewayTest.KEY);
        // The host's returned port is kept for later gateway calls.
        GatewayTest.port = Host.start(file.toString(), 0);
        // The data file is deleted as soon as start returns, so only what the host read during
        // start counts.
        Files.delete(file);
    }

    /** A copy of a front's data file with the same replacements, for a test's own front. */
    static String frontData(String dataFile, String... replacements) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Path file = Files.createTempFile("bank-front", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        // Unlike the host's copy, this file stays until the JVM exits.
        file.toFile().deleteOnExit();
        return file.toString();
    }

    /**
     * Starts an <ap> front on the bank's shipped front data file (with the replacements) and the host on the shipped data
     * file, its bank login's port shippedPort pointing at that front.
     */
    static ApFront startApFront(String bank, String shippedPort, String... frontReplacements) throws Exception {
        ApFront front = ApFront.start(frontData("stubs/src/main/resources/bankfront/" + bank + ".json", frontReplacements), 0);
        // Quotes around both ports keep the replacement to the quoted port value.
        startHost("src/main/resources/host-data.json", "\"" + shippedPort + "\"", "\"" + front.port() + "\"");
        return front;
    }

    /** The front data replacements that add a second transaction yesterday and put more than one record into a file. */
    static String[] twoRecordsYesterdayInAFile(String accNo) {
        return new String[] {"\"fileRecords\": 10", "\"fileRecords\": 1", "\"transactions\": [",
                "\"transactions\": [{\"accNo\": \"" + accNo + "\", \"date\": \"today-1\", \"side\": \"C\", \"amount\": \"70.00\", \"oppAccName\": \"客户丙\"},"};
    }

    /** The start registered the bank version and listBank lists it. */
    static void assertListed(String bankVersionID) throws Exception {
        assertTrue(BankBundleManager.getInstance().getBankVersions().stream().anyMatch(v -> bankVersionID.equals(v.getBankVersionID())));
        String list = GatewayTest.gateway("listBank", "{\"header\":{\"bizType\":\"listBank\",\"currency\":\"CNY\"},\"body\":{}}",
                System.currentTimeMillis(), GatewayTest.KEY).toJSONString();
        assertTrue(list, list.contains(bankVersionID));
    }

    static String day(int daysAgo) {
        // Formats as yyyyMMdd, the form the detail request's dates use. 0 means today.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String header(String bizType, String accNo) {
        // requestTime is the current time in milliseconds.
        return "{\"bizType\":\"" + bizType + "\",\"accNo\":\"" + accNo + "\",\"currency\":\"CNY\",\"requestTime\":" + System.currentTimeMillis() + "}";
    }

    /** The request as the handler parses it, and the EBContext it builds for the method. */
    static <T extends EBRequest> T request(Class<T> type, String bizType, String accNo, String body) {
        T request = JsonUtil.json2Obj("{\"header\":" + header(bizType, accNo) + ",\"body\":" + body + "}", type);
        // T0001 must match the custom_id of the account in the host's data.
        request.getHeader().setCustomId("T0001");
        request.getHeader().setLogBizSeqID(Sequence.gen18Sequence());
        // The account must be in the host's data. Its bank version and login fill the context.
        BankAcnt acnt = new BankAcntRepository().findEnableByAccNo(accNo);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID("T0001").bizName(bizType)
                .bankVersionID(acnt.getBankVersionId()).logBizSeqID(request.getHeader().getLogBizSeqID())
                .bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence()).build();
        context.setBankAcnt(acnt);
        context.setBankLoginID(acnt.getBankLoginId());
        // The methods are called with EBContext.getContext(), so each request() call replaces the
        // context the next method sees.
        EBContext.setContext(context);
        return request;
    }

    /**
     * This makes up to 100 more tries, 100 ms apart, about ten seconds in all. If done never
     * holds, it returns the last value, and callers assert on it.
     */
    static <T> T await(Supplier<T> value, Predicate<T> done) throws InterruptedException {
        T v = value.get();
        for (int i = 0; i < 100 && !done.test(v); i++) {
            Thread.sleep(100);
            v = value.get();
        }
        return v;
    }

    /** The account's current balance as the balance job answers it. */
    public static String balance(String accNo) {
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", accNo, "{}");
        Balance balance = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // A balance error comes back as its text in place of the amount.
        return balance.getError() == null ? balance.getCurrentBalance() : balance.getError();
    }

    /** The account's details between the days as "debit/credit opposite-name", sorted. */
    static String details(String accNo, String operation, int fromDaysAgo, int toDaysAgo) {
        DetailRequest request = request(DetailRequest.class, "detail", accNo,
                "{\"startDate\":\"" + day(fromDaysAgo) + "\",\"endDate\":\"" + day(toDaysAgo) + "\"}");
        request.getHeader().setOperationName(operation);
        List<Detail> details = new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails();
        // Sorting makes the result independent of the bank's order. No details gives "".
        return details.stream().map(d -> d.getDebitAmount() + "/" + d.getCreditAmount() + " " + d.getOppAccName()).sorted()
                .collect(Collectors.joining(", "));
    }

    /**
     * Pays a new batch from the account to the payees ({accNo, name, bank, amount[, incomeType]}), waits until the bank took
     * it, queries it and waits for the query's answer; the payments in detail order.
     */
    static List<PaymentInfo> pay(String accNo, String subBizType, String[]... payees) throws Exception {
        String batch = "B" + Sequence.gen16Sequence();
        StringBuilder details = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < payees.length; i++) {
            String[] p = payees[i];
            details.append(i == 0 ? "" : ",").append("{\"detailSeqID\":\"").append(batch).append('-').append(i + 1)
                    .append("\",\"incomeAccNo\":\"").append(p[0]).append("\",\"incomeAccName\":\"").append(p[1])
                    .append("\",\"incomeBankName\":\"").append(p[2]).append("\",\"amount\":\"").append(p[3])
                    .append("\",\"incomeType\":\"").append(p.length > 4 ? p[4] : "company")
                    .append("\",\"explanation\":\"付款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}");
            // The total is the exact sum, e.g. 300.00 + 0.50 = 300.50.
            total = total.add(new BigDecimal(p[3]));
        }
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + total
                + "\",\"totalCount\":" + payees.length + ",\"details\":[" + details + "]}");
        request.getHeader().setSubBizType(subBizType);
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .sorted(Comparator.comparing(PaymentInfo::getDetailSeqID)).collect(Collectors.toList());
        // The first wait is until every payment was submitted. Only then is queryPay sent.
        List<PaymentInfo> submitted = await(stored, l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        assertTrue(submitted.get(0).getStatusMsg(), submitted.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        QueryPayRequest query = request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}");
        new QueryPayMethod().executeClientRequest(query, EBContext.getContext());
        // Strictly after SUBMITED means the query's answer has arrived for every payment.
        return await(stored, l -> l.stream().allMatch(p -> p.getStatus() > PaymentState.SUBMITED.getId()));
    }
}
