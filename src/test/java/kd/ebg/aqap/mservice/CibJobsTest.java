/*
 * Runs the CIB_DC plug-in against CibFront, which answers OFX-style XML over HTTP and also serves
 * files. The host starts with two payments already waiting at the bank: CIBP1, which the front
 * holds, and CIBP9, which it never received. The salary tests go through the local salary helper,
 * which pays, waits for SUBMITED and then queries. The other tests feed hand-built OFX answers
 * straight to the parsers to pin down the status mapping, the row matching and how a refused
 * sign-on is reported.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bankfront.CibFront;
import host.Host;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.banks.cib.dc.services.payment.QueryPayParser;
import kd.ebg.aqap.banks.cib.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.PayParser;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 兴业银行 (CIB_DC, part 010) from the start against its stand-in front (bankfront.CibFront: OFX-style XML over HTTP, and
 * the file server of the file-transfer SDK); the shipped data files, with in the host the single payments the front holds
 * and one it never received.
 */
public class CibJobsTest {

    private static CibFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Two ports are opened: port() for transactions and filePort() for the file server.
        front = CibFront.start(frontData("stubs/src/main/resources/bankfront/cib.json"), 0);
        StringBuilder held = new StringBuilder();
        // Both rows have status id 10 (银行处理中) and name the CIB QueryPayImpl, so the query job will
        // check them. Each row ends with a comma, because it is inserted at the head of the
        // existing array.
        for (String ref : new String[] {"CIBP1", "CIBP9"}) {
            held.append("{\"custom_id\": \"T0001\", \"bank_version_id\": \"CIB_DC\", \"acc_no\": \"6701000101\", \"batch_seq_id\": \"").append(ref)
                    .append("\", \"detail_seq_id\": \"").append(ref).append("-1\", \"bank_batch_seq_id\": \"").append(ref)
                    .append("\", \"bank_detail_seq_id\": \"").append(ref).append("-1\", \"amount\": 10.0, \"currency\": \"CNY\", \"status_id\": 10, ")
                    .append("\"status_msg\": \"银行处理中\", \"query_impl_class_name\": \"kd.ebg.aqap.banks.cib.dc.services.payment.QueryPayImpl\", ")
                    .append("\"update_operation\": \"system\"},");
        }
        // The arguments are pairs of text and its replacement: "18106" becomes the front's port,
        // "18107" becomes the file port, and the head of the paymentinfo array gets the two held
        // rows.
        startHost("src/main/resources/host-data.json", "\"18106\"", "\"" + front.port() + "\"",
                "\"18107\"", "\"" + front.filePort() + "\"", "\"aqap_bd_paymentinfo\": [", "\"aqap_bd_paymentinfo\": [" + held);
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void sameBankSalaryThenQueryGivesEachRowsResult() throws Exception {
        assertListed("CIB_DC");
        // Both payees are at 兴业银行. The 30,000.00 row cannot be covered, so its bank message ends
        // with 余额不足.
        List<PaymentInfo> salary = salary("6701000102", new String[] {"6701000201", "张三", "兴业银行", "3000.00"},
                new String[] {"6701000202", "李四", "兴业银行", "30000.00"});
        assertEquals(SalaryPaymentImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        assertTrue(salary.get(1).getBankMsg(), salary.get(1).getBankMsg().endsWith("余额不足"));
    }

    @Test
    public void otherBankSalaryUploadsItsFileThenQueryGivesEachRowsResult() throws Exception {
        // Payees at other banks are handled by salarynew.SalaryPaymentImpl, which uploads a file.
        List<PaymentInfo> salary = salary("6701000101", new String[] {"6222000001", "王五", "建设银行", "1500.00"},
                new String[] {"6222000002", "赵六", "工商银行", "900000.00"});
        assertEquals(kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryPaymentImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
    }

    @Test
    public void singleQueryGivesTheHeldPaymentsStatusAndNoRecordLeavesItUnknown() throws Exception {
        assertEquals(PaymentState.SUCCESS.getId(), (int) query("CIBP1").getStatus());
        // The front has no record of CIBP9, so the query leaves it UNKNOWN with 无此记录 in the error
        // message.
        PaymentInfo unknown = query("CIBP9");
        assertEquals(unknown.getStatusMsg(), PaymentState.UNKNOWN.getId(), (int) unknown.getStatus());
        assertTrue(unknown.getErrorMsg(), unknown.getErrorMsg().contains("无此记录"));
    }

    @Test
    public void payToACompanyIsRefusedForItsInterfaceIsLeftOut() {
        // PayMethod must reject a company payment during its pre-check, with an error naming
        // CompanyPaymentImpl, and must store nothing under this batch.
        String batch = "C" + Sequence.gen16Sequence();
        PayRequest request = request(PayRequest.class, "pay", "6701000101", "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"10.00\",\"totalCount\":1,"
                + "\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"6222000009\",\"incomeAccName\":\"供应商\",\"incomeBankName\":\"建设银行\","
                + "\"amount\":\"10.00\",\"incomeType\":\"company\",\"explanation\":\"货款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("pay");
        try {
            new PayMethod().executeClientRequest(request, EBContext.getContext());
            fail("paid through a left-out interface");
        } catch (EBPreCheckException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(CompanyPaymentImpl.class.getName()));
        }
        assertTrue(PaymentInfoService.getInstance().selectByBatchSeqID(batch).isEmpty());
    }

    @Test
    public void singleQueryMapsTheProcessingCodesAndReadsAFailedAnswerAsUnknown() {
        request(QueryPayRequest.class, "queryPay", "6701000101", "{}");
        // Each case is {STATUS CODE, XFERPRCCODE, expected state}. PAYOUT gives SUCCESS; FAIL and
        // CANCEL give FAIL; AUDITING, AUDITED and WAIT_FOR_AUDIT give SUBMITED; any other code
        // gives UNKNOWN. A non-zero code such as 2000 gives UNKNOWN even with PAYOUT.
        String[][] cases = {{"0", "PAYOUT", "SUCCESS"}, {"0", "FAIL", "FAIL"}, {"0", "CANCEL", "FAIL"}, {"0", "AUDITING", "SUBMITED"},
                {"0", "AUDITED", "SUBMITED"}, {"0", "WAIT_FOR_AUDIT", "SUBMITED"}, {"0", "REFUND", "UNKNOWN"}, {"2000", "PAYOUT", "UNKNOWN"}};
        for (String[] c : cases) {
            PaymentInfo info = new PaymentInfo();
            new QueryPayParser().parseQueryPay(new PaymentInfo[] {info}, answer("<XFERINQTRNRS><TRNUID>1</TRNUID>" + status(c[0])
                    + "<XFERINQRS><XFERLIST><TO>0</TO><XFER><XFERPRCSTS><XFERPRCCODE>" + c[1] + "</XFERPRCCODE><MESSAGE>m</MESSAGE></XFERPRCSTS></XFER>"
                    + "</XFERLIST></XFERINQRS></XFERINQTRNRS>"));
            assertEquals(c[0] + "/" + c[1], PaymentState.valueOf(c[2]).getId(), (int) info.getStatus());
        }
    }

    @Test
    public void salaryRowsMapByIndxAndAFailedBatchFailsEveryRow() {
        request(QueryPayRequest.class, "queryPay", "6701000102", "{}");
        // Three rows, S1-1 to S1-3, all in bank batch S1.
        PaymentInfo[] batch = {new PaymentInfo(), new PaymentInfo(), new PaymentInfo()};
        for (int i = 0; i < batch.length; i++) {
            batch[i].setBankBatchSeqID("S1");
            batch[i].setBankDetailSeqID("S1-" + (i + 1));
        }
        // The rows come out of order and S1-3 is missing, so matching is by INDX and not by
        // position: S1-1 becomes SUCCESS, S1-2 FAIL and S1-3 UNKNOWN.
        String rows = "<RPAYOFF><INDX>S1-2</INDX><STATUS>FAIL</STATUS><ERRMSG>户名不符</ERRMSG></RPAYOFF>"
                + "<RPAYOFF><INDX>S1-1</INDX><STATUS>PAYOUT</STATUS></RPAYOFF>";
        new PayParser().parsePay(batch, answer("<RPAYOFFTRNRS><TRNUID>S1</TRNUID>" + status("0") + "<RPAYOFFRS><RPAYOFFINFO><ACCTFROM><ACCTID>6701000102</ACCTID></ACCTFROM><RPAYOFFLIST>" + rows
                + "</RPAYOFFLIST></RPAYOFFINFO></RPAYOFFRS></RPAYOFFTRNRS>"));
        assertEquals("SUCCESS FAIL UNKNOWN", states(batch));
        // The batch-level XFERPRCCODE FAIL (批次已撤销) overrides the rows, so even the paid S1-1 ends
        // up FAIL.
        new kd.ebg.aqap.banks.cib.dc.services.payment.salary.QueryPayParser().parseQueryPay(batch, answer("<RPAYOFFINQTRNRS>" + status("0")
                + "<RPAYOFFRS><RPAYOFFINFO><ACCTFROM><ACCTID>6701000102</ACCTID></ACCTFROM><RPAYOFFLIST>" + rows + "</RPAYOFFLIST></RPAYOFFINFO><XFERPRCSTS><XFERPRCCODE>FAIL</XFERPRCCODE>"
                + "<MESSAGE>批次已撤销</MESSAGE></XFERPRCSTS></RPAYOFFRS></RPAYOFFINQTRNRS>"));
        assertEquals("FAIL FAIL FAIL", states(batch));
        try {
            // An answer whose TRNUID S2 does not match the rows' batch S1 makes parsePay throw,
            // and every row is left UNKNOWN.
            new PayParser().parsePay(batch, answer("<RPAYOFFTRNRS><TRNUID>S2</TRNUID>" + status("0") + "</RPAYOFFTRNRS>"));
            fail("another batch's answer taken");
        } catch (EBServiceException e) {
            assertEquals("UNKNOWN UNKNOWN UNKNOWN", states(batch));
        }
    }

    @Test
    public void aRefusedSignOnIsTheBanksRefusal() {
        request(QueryPayRequest.class, "queryPay", "6701000101", "{}");
        try {
            // A sign-on status code other than 0 makes parseString2Root throw, with the code and
            // the message joined by a space.
            CIB_DC_Parser.parseString2Root("<OFX><SIGNONMSGSRSV1><SONRS><STATUS><CODE>15500</CODE><MESSAGE>客户号、用户名或密码错误</MESSAGE></STATUS>"
                    + "</SONRS></SIGNONMSGSRSV1></OFX>");
            fail("refused sign-on read as an answer");
        } catch (EBServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("15500 客户号、用户名或密码错误"));
        }
    }

    private static String status(String code) {
        return "<STATUS><CODE>" + code + "</CODE><MESSAGE>m</MESSAGE></STATUS>";
    }

    /** The bank's answer: a successful sign-on and the transaction's answer. */
    private static String answer(String trnrs) {
        // Wraps the transaction in an OFX document whose sign-on status is 0, under
        // SECURITIES_MSGSRSV1.
        return "<OFX><SIGNONMSGSRSV1><SONRS>" + status("0") + "</SONRS></SIGNONMSGSRSV1><SECURITIES_MSGSRSV1>" + trnrs
                + "</SECURITIES_MSGSRSV1></OFX>";
    }

    private static String states(PaymentInfo[] infos) {
        // Turns each status id back into its PaymentState name, joined by spaces, so a whole batch
        // can be compared as one string such as "SUCCESS FAIL UNKNOWN".
        return Arrays.stream(infos).map(p -> PaymentState.getEnumById(p.getStatus()).name()).collect(Collectors.joining(" "));
    }

    private static PaymentInfo query(String batch) throws Exception {
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", "6701000101", "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        // Any status other than SUBMITED ends the wait, UNKNOWN included, which the CIBP9 case
        // needs.
        return await(() -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0), p -> p.getStatus() != PaymentState.SUBMITED.getId());
    }

    /** Pays a salary batch ({accNo, name, bank, amount} a row), waits until the bank took it, queries it; the rows in order. */
    private static List<PaymentInfo> salary(String accNo, String[]... rows) throws Exception {
        // details.size() is read before each add, so the rows are numbered from 1: batch-1,
        // batch-2.
        String batch = "S" + Sequence.gen16Sequence();
        JSONArray details = new JSONArray();
        // The total is summed as doubles and formatted to two places; for example, 3000.00 +
        // 30000.00 gives "33000.00".
        double total = 0;
        for (String[] row : rows) {
            JSONObject d = new JSONObject();
            d.put("detailSeqID", batch + "-" + (details.size() + 1));
            d.put("incomeAccNo", row[0]);
            d.put("incomeAccName", row[1]);
            d.put("incomeBankName", row[2]);
            d.put("amount", row[3]);
            d.put("incomeType", "individual");
            d.put("explanation", "工资");
            d.put("useCode", "-1");
            d.put("useCN", "工资");
            details.add(d);
            total += Double.parseDouble(row[3]);
        }
        JSONObject body = new JSONObject();
        body.put("batchSeqID", batch);
        body.put("totalAmount", String.format("%.2f", total));
        body.put("totalCount", rows.length);
        body.put("details", details);
        PayRequest request = request(PayRequest.class, "pay", accNo, body.toJSONString());
        request.getHeader().setSubBizType("pay_for_salary");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .sorted(Comparator.comparing(PaymentInfo::getDetailSeqID)).collect(Collectors.toList());
        List<PaymentInfo> submitted = await(stored, l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        // After the pay, every row must be exactly SUBMITED, which shows that only the query
        // settles them.
        assertTrue(submitted.get(0).getStatusMsg(), submitted.stream().allMatch(p -> p.getStatus() == PaymentState.SUBMITED.getId()));
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        // The strict > means rows still SUBMITED keep the wait going; any later state ends it.
        return await(stored, l -> l.stream().allMatch(p -> p.getStatus() > PaymentState.SUBMITED.getId()));
    }
}
