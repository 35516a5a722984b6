/*
 * Runs the CCB_ECNY digital-wallet plug-in against the same CCB front and host set up by
 * CcbDcJobsTest.startCcb. Here the setup uses wallet 9701000101 and adds 105 credit rows. Detail
 * expectations go through beforeSix, because before 06:00 the plug-in returns no detail and an
 * empty string is expected instead. The payment tests use the local pay. Each checks which
 * implementation took the payment and how far the wallet balance moved. The other tests call
 * PretreatmentImpl and the wallet-to-wallet QueryPayParser directly.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.function.Supplier;

import bankfront.CcbFront;
import host.Host;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe.QueryPayParser;
import kd.ebg.aqap.banks.ccb.ecny.services.payment.PretreatmentImpl;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 建设银行数字人民币 (CCB_ECNY, part 008) from the start against the CCB stand-in front (bankfront.CcbFront, <TX> XML over
 * TCP in GB18030), which holds the wallets beside the CCB deposit accounts; the shipped data files, with 105 more wallet
 * transactions three days ago (two pages of 100).
 */
public class CcbEcnyJobsTest {

    private static CcbFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Side C makes the 105 added rows credits on the wallet.
        front = CcbDcJobsTest.startCcb("9701000101", "C");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    /** The plug-in skips the day's detail before 06:00 (the bank would answer the day before's). */
    private static String beforeSix(String details) {
        // Uses the machine's local clock. For example, at 05:59 the hour is 5, so the expected
        // text becomes "".
        return LocalTime.now().getHour() < 6 ? "" : details;
    }

    @Test
    public void walletBalanceGivesTheFrontsBalance() throws Exception {
        assertListed("CCB_ECNY");
        assertEquals("20000.00", balance("9701000101"));
    }

    @Test
    public void walletDetailGivesTheFrontsTransactionsCreditsAsCredits() {
        assertEquals(beforeSix("0.00/800.00 客户丙"), details("9701000101", "detail", 0, 0));
        assertEquals(beforeSix("150.00/0.00 商户丁"), details("9701000101", "detail", 1, 1));
    }

    @Test
    public void walletDetailReadsEveryPageOfAHundred() {
        String details = details("9701000101", "detail", 3, 3);
        // An empty result is mapped to "" directly, because "".split(", ") yields a one-element
        // array and would count as 1.
        assertEquals(beforeSix("105"), details.isEmpty() ? "" : String.valueOf(details.split(", ").length));
    }

    @Test
    public void walletToWalletPayThenQueryGiveTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("9701000102"));
        // The explanation 数币转数币 selects the wallet-to-wallet PaymentImpl.
        PaymentInfo paid = pay("9701000102", "数币转数币", "0021000000000009", "商户戊", "30.00");
        assertEquals(kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe.PaymentImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        // 900,000.00 is more than the wallet holds. pay already waits for a final state, so no
        // extra polling is needed here.
        PaymentInfo refused = pay("9701000102", "数币转数币", "0021000000000009", "商户戊", "900000.00");
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertEquals(before.subtract(new BigDecimal("30.00")), new BigDecimal(balance("9701000102")));
    }

    @Test
    public void rechargeMovesMoneyFromTheDepositAccountIntoTheWallet() throws Exception {
        BigDecimal before = new BigDecimal(balance("9701000102"));
        // A recharge draws 200.00 from deposit account 9601000103, so the wallet balance goes up
        // rather than down.
        PaymentInfo recharged = pay("9701000102", "数币充值", "9601000103", "建行演示公司工资户", "200.00");
        assertEquals(kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.recharge.PaymentImpl.class.getName(), recharged.getImplClassName());
        assertEquals(recharged.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) recharged.getStatus());
        assertEquals(before.add(new BigDecimal("200.00")), new BigDecimal(balance("9701000102")));
    }

    @Test
    public void withdrawalMovesMoneyFromTheWalletToTheDepositAccount() throws Exception {
        BigDecimal before = new BigDecimal(balance("9701000102"));
        // A withdrawal sends 100.00 from the wallet to the deposit account, so the wallet balance
        // drops by that amount.
        PaymentInfo withdrawn = pay("9701000102", "数币存银行", "9601000103", "建行演示公司工资户", "100.00");
        assertEquals(kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.withdrawal.PaymentImpl.class.getName(), withdrawn.getImplClassName());
        assertEquals(withdrawn.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) withdrawn.getStatus());
        assertEquals(before.subtract(new BigDecimal("100.00")), new BigDecimal(balance("9701000102")));
    }

    @Test
    public void aPaymentWithoutItsKindInTheExplanationIsNotRouted() {
        PaymentInfo info = new PaymentInfo();
        // 货款 names none of the wallet kinds, so getBusiImplInfo throws "error ecny pay". The
        // fail() catches the case where it returns normally instead.
        info.setExplanation("货款");
        try {
            new PretreatmentImpl().getBusiImplInfo(info);
            fail();
        } catch (EBServiceException e) {
            assertEquals("error ecny pay", e.getMessage());
        }
    }

    @Test
    public void queryMapsTheProcessingCodes() {
        request(QueryPayRequest.class, "queryPay", "9701000102", "{}");
        // Each case is {RETURN_CODE, AR_PcsSt_Cd, expected state}: 00 gives SUCCESS, 01 SUBMITED,
        // 02 FAIL and 09 UNKNOWN. A non-000000 return code gives UNKNOWN.
        String[][] cases = {{"000000", "00", "SUCCESS"}, {"000000", "01", "SUBMITED"}, {"000000", "02", "FAIL"}, {"000000", "09", "UNKNOWN"},
                {"E0004", "", "UNKNOWN"}};
        for (String[] c : cases) {
            PaymentInfo info = new PaymentInfo();
            new QueryPayParser().parseQueryPay(new PaymentInfo[] {info}, "<TX><RETURN_CODE>" + c[0] + "</RETURN_CODE><RETURN_MSG>m</RETURN_MSG>"
                    + "<TX_INFO><AR_PcsSt_Cd>" + c[1] + "</AR_PcsSt_Cd></TX_INFO></TX>");
            assertEquals(c[0] + "/" + c[1], PaymentState.valueOf(c[2]).getId(), (int) info.getStatus());
        }
    }

    /** Pays one instruction whose explanation names its kind, waits until the bank took it, queries it until done or failed. */
    private static PaymentInfo pay(String accNo, String explanation, String payeeAccNo, String payeeName, String amount) throws Exception {
        // A freshly generated batch id keeps this payment from matching rows stored by earlier
        // payments in the same host. The single detail is numbered batch-1.
        String batch = "B" + Sequence.gen16Sequence();
        // Bank name and income type are the same for every kind, so the explanation field alone
        // decides the routing.
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"" + payeeAccNo + "\",\"incomeAccName\":\""
                + payeeName + "\",\"incomeBankName\":\"中国建设银行\",\"amount\":\"" + amount + "\",\"incomeType\":\"company\",\"explanation\":\""
                + explanation + "\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("pay");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<PaymentInfo> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0);
        // First waits until the bank has taken the payment. The assertion then shows the status
        // message if it never got there.
        PaymentInfo submitted = await(stored, p -> p.getStatus() >= PaymentState.SUBMITED.getId());
        assertTrue(submitted.getStatusMsg(), submitted.getStatus() >= PaymentState.SUBMITED.getId());
        // The query names the batch with the key batchSeqId, while the pay body uses batchSeqID.
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}"), EBContext.getContext());
        // Polls until the status id reaches SUCCESS's id or higher.
        return await(stored, p -> p.getStatus() >= PaymentState.SUCCESS.getId());
    }
}
