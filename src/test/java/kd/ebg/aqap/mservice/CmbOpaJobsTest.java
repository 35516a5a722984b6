package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;

import bankfront.CmbFront;
import host.Host;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CmbOpaJobsTest {

    private static CmbFront front;

    @BeforeClass
    public static void start() throws Exception {
        front = CmbFront.start(frontData("stubs/src/main/resources/bankfront/cmb.json"), 0);
        String member = "{\"number\": \"9101000102\", \"name\": \"招商演示公司一部\"";
        startHost("032_mservice/src/main/resources/host-data.json", "\"18095\"", "\"" + front.port() + "\"",
                member, "{\"number\": \"9101000104\", \"name\": \"招商演示公司二部\", \"custom_id\": \"T0001\", \"bank_version_id\": \"CMB_OPA\", "
                        + "\"bank_login_id\": \"CMB_OPA-1\", \"iso_currency\": \"CNY\", \"bank_name\": \"招商银行\", \"enable\": \"1\"}, " + member);
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("CMB_OPA");
        assertEquals("800000.00", balance("9101000101"));
        assertEquals("50000.00", balance("9101000102"));
        assertEquals("0.00", balance("9101000104"));
    }

    @Test
    public void detailGivesTheFrontsTransactions() {
        assertEquals("0.00/900.00 客户甲", details("9101000101", "detail", 0, 0));
        assertEquals("0.00/30000.00 客户甲, 1500.00/0.00 供应商乙", details("9101000101", "detail", 3, 1));
    }
}
