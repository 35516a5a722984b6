/*
 * Runs the GXNX_CMP jobs end to end against two GxnxFront instances. The main one answers bank
 * messages and signing on one port; the second serves only as sign server for the extra login
 * GXNX-2. Setup adds 22 credits five days back and account 8501000109 to the main front. It then
 * starts the host with its port 18089 redirected to the main front and with GXNX-2, its config and
 * that account added. Tests on 8501000101 and 8501000102 go through the shipped login. The signing
 * test uses 8501000109, whose messages are signed by the second front but checked by the main one.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import bankfront.GxnxFront;
import host.Host;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.diffbank.PayImpl;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 广西农信 (GXNX_CMP, part 014) from the start against the stand-in bank front and sign server over HTTP on one port;
 * the shipped data files, with 22 transactions five days ago (more than the plug-in's page of 20), and in the host a
 * second bank login GXNX-2 whose sign server is another front (another key) and its account 8501000109.
 */
public class GxnxJobsTest {

    private static GxnxFront front;
    private static GxnxFront otherSigner;

    @BeforeClass
    public static void start() throws Exception {
        // Credit i carries amount i.00 and payee 客户i, so all 22 rows differ and a repeated or
        // missing row shows in the comparison.
        String page = IntStream.rangeClosed(1, 22).mapToObj(i -> "{\"accNo\": \"8501000101\", \"date\": \"today-5\", \"side\": \"C\", "
                + "\"amount\": \"" + i + ".00\", \"oppAccName\": \"客户" + i + "\"},").collect(Collectors.joining());
        front = GxnxFront.start(frontData("stubs/src/main/resources/bankfront/gxnx.json", "\"transactions\": [", "\"transactions\": [" + page,
                "\"accounts\": [", "\"accounts\": [{\"accNo\": \"8501000109\", \"accName\": \"广西农信演示公司三部\", \"currency\": \"CNY\", \"balance\": \"10.00\"},"), 0);
        // Started from the unaltered data, this front signs with a key the main front does not
        // accept.
        otherSigner = GxnxFront.start(frontData("stubs/src/main/resources/bankfront/gxnx.json"), 0);
        String config = "";
        // Builds eight config rows for GXNX-2, one per bank_config_id: exchange traffic goes to
        // the main front, and signing goes to otherSigner.
        for (String[] c : new String[][] {{"ip", "127.0.0.1"}, {"exchangePort", String.valueOf(front.port())}, {"exchangeProtocol", "HTTP"},
                {"timeout", "1"}, {"charset", "UTF-8"}, {"signPort", String.valueOf(otherSigner.port())}, {"signProtocol", "HTTP"}, {"custom_no", "GX85010001"}}) {
            config += "{\"number\": \"GXNX-2\", \"custom_id\": \"T0001\", \"bank_version_id\": \"GXNX_CMP\", \"bank_config_id\": \"" + c[0]
                    + "\", \"bank_config_value\": \"" + c[1] + "\", \"config_type\": \"ebg\"},";
        }
        // Replaces the shipped login's port 18089 with the main front's port, then inserts GXNX-2,
        // its config rows and account 8501000109 bound to it.
        startHost("src/main/resources/host-data.json", "\"18089\"", "\"" + front.port() + "\"",
                "\"aqap_bank_login\": [", "\"aqap_bank_login\": [{\"number\": \"GXNX-2\", \"name\": \"广西农信前置机二\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"GXNX_CMP\", \"bank_name\": \"广西农信银行\", \"enable\": \"1\", \"config_type\": \"0\", \"group\": {\"id\": 9, \"number\": \"GXNX_CMP\"}},",
                "\"aqap_bank_login_config\": [", "\"aqap_bank_login_config\": [" + config,
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"8501000109\", \"name\": \"广西农信演示公司三部\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"GXNX_CMP\", \"bank_login_id\": \"GXNX-2\", \"iso_currency\": \"CNY\", \"bank_name\": \"广西农信银行\", \"enable\": \"1\"},");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
        otherSigner.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("GXNX_CMP");
        assertEquals("500000.00", balance("8501000101"));
    }

    @Test
    public void detailGivesTheFrontsTransactions() {
        assertEquals("0.00/1500.00 客户癸", details("8501000101", "detail", 0, 0));
        assertEquals("3200.00/0.00 供应商壬", details("8501000101", "detail", 1, 1));
    }

    @Test
    public void detailOfMoreRecordsThanAPageGivesEachRecordOnce() {
        // The result is compared with a list sorted as text, so 0.00/10.00 客户10 comes before
        // 0.00/2.00 客户2. The 22 rows span a page of 20 plus 2, and none may be repeated.
        assertEquals(IntStream.rangeClosed(1, 22).mapToObj(i -> "0.00/" + i + ".00 客户" + i).sorted().collect(Collectors.joining(", ")),
                details("8501000101", "detail", 5, 5));
    }

    @Test
    public void sameAndOtherBankPayThenQueryGiveTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("8501000102"));
        PaymentInfo other = pay("8501000102", "pay", new String[] {"9558800039", "供应商子", "招商银行", "300.00"}).get(0);
        assertEquals(PayImpl.class.getName(), other.getImplClassName());
        assertEquals(other.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) other.getStatus());
        PaymentInfo same = pay("8501000102", "pay", new String[] {"8501000103", "广西农信供应商甲", "广西农信银行", "200.00"}).get(0);
        // Fully qualified because the imported PayImpl is the diffbank one; a payee at 广西农信银行 goes
        // to the samebank class.
        assertEquals(kd.ebg.aqap.banks.gxnx.cmp.services.payment.samebank.PayImpl.class.getName(), same.getImplClassName());
        assertEquals(same.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) same.getStatus());
        PaymentInfo refused = pay("8501000102", "pay", new String[] {"9558800039", "供应商子", "招商银行", "900000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        // Only the 300.00 and 200.00 payments leave the account, 500.00 together; the refused
        // 900000.00 is not deducted.
        assertEquals(before.subtract(new BigDecimal("500.00")), new BigDecimal(balance("8501000102")));
    }

    @Test
    public void salaryPayThenQueryGiveEachRowsResultFromTheFrontsFiles() throws Exception {
        BigDecimal before = new BigDecimal(balance("8501000102"));
        List<PaymentInfo> salary = pay("8501000102", "pay_for_salary", new String[] {"6222000031", "孙八", "广西农信银行", "1000.00", "individual"},
                new String[] {"6222000032", "周九", "广西农信银行", "90000.00", "individual"});
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        // The 90000.00 row fails on its own, while the 1000.00 row in the same batch succeeds.
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("8501000102")));
    }

    @Test
    public void aMessageSignedByAnotherSignServerIsRefused() {
        // Balance returns a failure text instead of a number, and the bank's refusal is read from
        // the context's exception message.
        assertEquals("查询余额出现异常", balance("8501000109"));
        String refusal = EBContext.getContext().getExceptionMsg();
        // EB01 with 签名验证失败 shows the main front rejected the signature made by otherSigner.
        assertTrue(refusal, refusal.contains("EB01") && refusal.contains("签名验证失败"));
    }
}
