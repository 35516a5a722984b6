package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import bankfront.WebFront;
import host.Host;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 微众银行 (WEB_DC, part 026) from the start against the stand-in SFTP server of the bank, which holds one detail file a
 * day and account (by the account's area code): the shipped data files. Detail is the bank version's only service.
 */
public class WebJobsTest {

    private static WebFront front;

    @BeforeClass
    public static void start() throws Exception {
        // The front's data file is passed through frontData before the front starts on port 0.
        front = WebFront.start(frontData("stubs/src/main/resources/bankfront/web.json"), 0);
        // Replaces the host data's front port "18111" with the port the front actually got.
        startHost("src/main/resources/host-data.json", "\"18111\"", "\"" + front.port() + "\"");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void detailOfTodayIsTodaysFileOfTheAccountsAreaCodeADebitWhereTheAccountPays() throws Exception {
        assertListed("WEB_DC");
        assertEquals("0.00/650.00 客户丙", details("7201000101", "detail", 0, 0));
        assertEquals("300.00/0.00 微众演示公司", details("7201000102", "detail", 0, 0));
    }

    @Test
    public void historyDetailTakesEachDaysFileInTurnAndDaysWithoutAFileGiveNothing() {
        // Days four through one ago give two records in order. Days six through three ago have no
        // file, so the result is empty.
        assertEquals("0.00/4200.00 客户甲 6222000011 中国银行 货款, 1300.00/0.00 供应商乙 6222000022 招商银行 采购款", history("7201000101", 4, 1));
        assertEquals("", history("7201000101", 6, 3));
    }

    /** The history detail between the days as "debit/credit name account bank explanation", in order. */
    private static String history(String accNo, int fromDaysAgo, int toDaysAgo) {
        DetailRequest request = request(DetailRequest.class, "detail", accNo, "{\"startDate\":\"" + day(fromDaysAgo) + "\",\"endDate\":\"" + day(toDaysAgo) + "\"}");
        // With the same request, this operation name asks for history detail instead of today's
        // detail.
        request.getHeader().setOperationName("hisDetail");
        return new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails().stream()
                .map(d -> d.getDebitAmount() + "/" + d.getCreditAmount() + " " + d.getOppAccName() + " " + d.getOppAccNo() + " " + d.getOppBankName() + " "
                        + d.getExplanation()).collect(Collectors.joining(", "));
    }
}
