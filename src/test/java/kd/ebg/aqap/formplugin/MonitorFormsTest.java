/*
 * Drives the monitoring lists against a live or unreachable front machine and against stored
 * monitor data, then checks the shown states, cell colours, dialogs and stored properties. The
 * link test points the stored exchangePort config at a closed port and then at a running
 * NorincoFront. Between the two, it runs the probe task through the form engine, so both probe
 * results end up in the detail list. Other tests read hourly busy data, stale lock rows and the
 * alert messages written by a certificate alert task.
 */
package kd.ebg.aqap.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import bankfront.NorincoFront;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.ORM;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;

import org.junit.Test;

/** The monitoring jobs: J12 link monitoring, J13 busy monitoring, J14 lock monitoring, J24 the alert messages. */
public class MonitorFormsTest extends FormJobs {

    private static final String LINKS = "bos_list:aqap_login_link_monitor";
    /**
     * An event that runs the link monitor task by class name inside the host.
     */
    private static final String PROBE = "{'task':'kd.ebg.egf.common.framework.monitor.LinkMonitorTask'}";

    @Test
    public void j12ProbesTheFrontMachineAndShowsItsLinkStateWithTheAccountToProbe() throws Exception {
        // Taken before the front starts, so the probe against this port fails.
        int closed = closedPort();
        // Port 0 lets the front pick a free port, which front.port() reports.
        NorincoFront front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
        // Filter that selects the exchangePort config row of front machine NORINCO-1.
        String port = "number = 'NORINCO-1' and bank_config_id = 'exchangePort'";
        try {
            // Points NORINCO-1 at the closed port, so the first probe records a failed connection.
            store("aqap_bank_login_config", port, "bank_config_value", String.valueOf(closed));
            open(LINKS, PROBE, "{'op':'refresh'}");
            assertEquals("[连接异常]", column(LINKS, "state"));
            // Row 0, column state, coloured red for the failed link.
            assertEquals("[0 state #FB2323]", shown(LINKS, "cellStyles"));

            Thread.sleep(5); // the next check is the newer one
            // Points NORINCO-1 at the running front, so the second probe succeeds.
            store("aqap_bank_login_config", port, "bank_config_value", String.valueOf(front.port()));
            // Probes and refreshes, then picks account 6206000101 as the account to probe for
            // NORINCO-1 through the set_acnt picker, and selects the row again for the detail.
            fire(PROBE, "{'op':'refresh'}", "{'select':['NORINCO-1']}", "{'op':'set_acnt'}", "{'select':['6206000101']}", "{'ok':true}",
                    "{'select':['NORINCO-1']}");
            // the detail opens with a period ending at this second; its date filter's "today" takes in the probe just made
            fire("{'op':'show_detail'}", "{'search':{'update_time':['today']}}");
            // The list now shows the successful state, the chosen account, and the set_acnt
            // success tip.
            assertEquals("[连接正常] [6206000101] [success: 设置成功。]", column(LINKS, "state") + " " + column(LINKS, "acnt") + " " + messages(LINKS));
            // The account picker's city column carries the front machine number NORINCO-1.
            assertEquals("[NORINCO-1]", column("bos_listf7:aqap_bank_monitor_acnt", "city"));
            // The chosen account is stored as an object property under monitor_link for NORINCO-1.
            assertEquals("6206000101", rows("aqap_object_properties", "object_name = 'monitor_link' and object_id = 'NORINCO-1'").get(0)
                    .getString("attr_value"));
            String detail = "bos_list:aqap_login_link_m_detail";
            // The detail lists the newer, successful probe first and the failed one second.
            assertEquals("[连接正常, 连接异常]", column(detail, "state"));
            // Each detail message names the front address with the port the probe used: the live
            // port first, then the closed one.
            assertEquals("[前置机127.0.0.1:" + front.port() + "连接正常, 前置机127.0.0.1:" + closed + "连接失败]", column(detail, "message"));

            // Phone numbers are separated by ';'. The second entry, 12345, makes the first save
            // fail; a valid pair with rate 10 then saves.
            fire("{'close':true}", "{'op':'monitor_setting'}", "{'set':'phone_number','value':'13800000000;12345'}", "{'item':'bar_save'}",
                    "{'set':'phone_number','value':'13800000000;13900000000'}", "{'set':'monitor_rate','value':'10'}", "{'item':'bar_save'}");
            // The error names the position of the bad number in the list, here the second.
            assertEquals("[error: 第2个手机号不正确，请录入正确的手机号。]", messages("aqap_login_link_m_setting"));
            assertEquals("13800000000;13900000000 10", setting("phone_number") + " " + setting("monitor_rate"));
        } finally {
            // Stops the front even when an assert fails, freeing its port.
            front.stop();
        }
    }

    private static String setting(String key) {
        // Reads a monitor_setting property by key; get(0) fails the test if nothing was saved.
        return rows("aqap_object_properties", "object_name = 'monitor_setting' and attr_key = ?", key).get(0).getString("attr_value");
    }

    @Test
    public void j13ShowsAFrontMachinesHourlyBusinessOfOneDayAndItsChart() {
        String list = "bos_list:aqap_login_busy_monitor";
        // A date range covering two different days is refused, since the list shows a single day.
        open(list, "{'search':{'bd_bank_version.id':['1'],'query_date':['2024-06-03','2024-06-04']}}");
        String refused = messages(list); // (opening may tip too: the code reckons today in UTC+8)
        // Only the end of the message list is checked, because opening may have added a tip before
        // it.
        assertTrue(refused, refused.endsWith("tip: 仅支持查询同一天的记录，监控日期范围请选择同一天。]"));
        // The same-day query for front 401 fills 24 hourly rows, and btn_chart opens the chart
        // form.
        fire("{'search':{'bd_bank_version.id':['1'],'bd_bank_login.id':['401'],'query_date':['2024-06-03','2024-06-03']}}",
                "{'op':'btn_chart'}");
        // Row index 9 is the 09 hour slot of 2024-06-03.
        JSONObject nine = view(list).getJSONArray("rows").getJSONObject(9);
        // That hour has 1 blocked and 1 normal business, a block rate of 50.00, a wait time of 300
        // and a process time of 3000.
        assertEquals("2024060309 NORINCO-1 1 1 50.00 300 3000", String.join(" ", nine.getString("time_slot"), nine.getString("bank_login"),
                nine.getString("block_num"), nine.getString("normal_num"), nine.getString("block_rate"), nine.getString("wait_time"),
                nine.getString("process_time")));
        assertEquals(24, view(list).getIntValue("count"));
        // The valid query adds no message beyond those already collected.
        assertEquals(refused, messages(list));
        JSONObject chart = view("login_busy_monitor_chart");
        // The chart's labels show the front machine number and the queried date.
        assertEquals("NORINCO-1 2024-06-03", chart.getJSONObject("texts").getString("labelap1") + " " + chart.getJSONObject("texts").getString("labelap11"));
        JSONObject lines = chart.getJSONObject("charts").getJSONObject("pointlinechartap");
        // Point 9 of the x axis is 09.00, with block frequency 50.00 and utilisation 0.08; point
        // 10 has block frequency 0.00 and utilisation 0.10.
        assertEquals("09.00 50.00 0.08, 10.00 0.00 0.10", lines.getJSONArray("x").getString(9) + " " + lines.getJSONArray("阻塞频率").get(9) + " "
                + lines.getJSONArray("利用率").get(9) + ", " + lines.getJSONArray("x").getString(10) + " " + lines.getJSONArray("阻塞频率").get(10)
                + " " + lines.getJSONArray("利用率").get(10));
    }

    @Test
    public void j14DeletesAStaleFrontMachineLock() {
        String list = "bos_list:aqap_login_lock_monitor";
        // Deleting lock row 1401 whose node no longer exists gives a tip.
        open(list, "{'select':['1401']}", "{'op':'delete'}");
        assertEquals("[tip: 前置机锁Zookeeper临时节点已不存在]", messages(list));
        // The lock row is still listed after the tip.
        assertEquals("[/ebg/lock/T0001/NORINCO-1/0000000002]", column(list, "lock_path"));
        // The list offers only delete and refresh.
        assertEquals("[delete, refresh]", shown(list, "operations"));
    }

    @Test
    public void j24ColoursTheAlertMessagesBySendResult() {
        // A CA certificate row built in code expires in 10 days with a 30-day alert window and
        // alerting on, so it falls due for an alert.
        DynamicObject cert = new DynamicObject(new DynamicObjectType("aqap_bd_cert"));
        cert.set("custom_id", "T0001");
        cert.set("type", "ca");
        cert.set("cert_type", CertTypeEnum.CA.getType());
        cert.set("bank_config_name", "CA证书");
        cert.set("file_name", "ebg");
        cert.set("expire_time", new Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000));
        cert.set("alert_day", 30);
        cert.set("is_alert", "true");
        cert.set("mobiles", "13800000000");
        ORM.save(cert);
        String list = "bos_list:aqap_alert_message";
        // Runs the CA certificate alert task inside the host, then refreshes the alert list.
        open(list, "{'task':'CACertAlertTask'}", "{'op':'refresh'}");
        // Three alert messages: the first and third were sent, the second failed.
        assertEquals("[true, false, true]", column(list, "message_status"));
        // Each message_status cell is green for a sent message and red for a failed one, by row
        // index.
        assertEquals("[0 message_status #1BA854, 1 message_status #FB2323, 2 message_status #1BA854]", shown(list, "cellStyles"));
        assertEquals("[0, 1, 2]", column(list, "billno"));
        // The newest SMS recorded by the sender: element 0 is the number, element 1 the text that
        // names the expiring certificate.
        String[] sms = KDSMSSender.sent().get(KDSMSSender.sent().size() - 1);
        assertTrue(sms[1], sms[0].equals("13800000000") && sms[1].contains("“CA证书”ebg即将过期"));
    }
}
