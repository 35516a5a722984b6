/*
 * Form plugin that draws a point-line chart of one bank login's hourly block rate and utilisation
 * rate. Before binding, it copies the login name and the start day from the form's custom
 * parameters into two labels. After new data is created, it builds both axes and queries per-login
 * statistics for the tenant between the start and end parameters. It then keeps the requested
 * login's entries whose time slot begins with the start day and plots them as two series. The
 * custom parameters bankLoginName, startDateTime and endDateTime must be present, and both times
 * use the yyyy-MM-dd HH:mm:ss pattern.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.model.monitor.LoginMonitorStatisticInfo;
import kd.ebg.egf.common.repository.monitor.BankReqRecordRepository;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * @description: 通道繁忙度图表
 */
public class BankLoginBusyMonitorChart extends AbstractFormPlugin {
    /**
     * Value-axis labels, the seven strings from 0 to 120 in steps of 20.
     */
    private static final List<String> TYPES = Arrays.asList(("0,20,40,60,80,100,120").split(","));

    /**
     * The repository is looked up in the Spring context once per plugin instance, when this field
     * is initialised.
     */
    private BankReqRecordRepository bankReqRecordRepository = SpringContextUtil.getBean(BankReqRecordRepository.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        PointLineChart pointLineChart = this.getControl("pointlinechartap");
        // The chart is built when new data is created, after beforeBindData has already set the
        // labels.
        drawChart(pointLineChart);
    }

    private void drawChart(PointLineChart pointLineChart) {
        Axis categoryAxis = pointLineChart.createXAxis(ResManager.loadKDString("时间", "BankLoginBusyMonitorChart_0", "ebg-aqap-formplugin"), AxisType.category);
        // Hour labels from 00.00 to 24.00, which is 25 categories. Plotted values are placed by
        // array index, so the i-th value sits at the i-th hour label.
        List<String> categories = new ArrayList<>(24);
        categories.add("00.00");
        categories.add("01.00");
        categories.add("02.00");
        categories.add("03.00");
        categories.add("04.00");
        categories.add("05.00");
        categories.add("06.00");
        categories.add("07.00");
        categories.add("08.00");
        categories.add("09.00");
        categories.add("10.00");
        categories.add("11.00");
        categories.add("12.00");
        categories.add("13.00");
        categories.add("14.00");
        categories.add("15.00");
        categories.add("16.00");
        categories.add("17.00");
        categories.add("18.00");
        categories.add("19.00");
        categories.add("20.00");
        categories.add("21.00");
        categories.add("22.00");
        categories.add("23.00");
        categories.add("24.00");
        categoryAxis.setCategorys(categories);
        Map<String, Object> nametextstyle = Maps.newHashMap();
        nametextstyle.put("color", "#000000");
        nametextstyle.put("fontSize", 16);
        categoryAxis.setPropValue("nameTextStyle", nametextstyle);
        categoryAxis.setPropValue("nameLocation", "end");
        categoryAxis.setPropValue("position", "bottom");
        Map<String, Object> axislabel = Maps.newHashMap();
        Map<String, Object> textstyle = Maps.newHashMap();
        textstyle.put("color", "#000000");
        textstyle.put("fontSize", "16");
        axislabel.put("textStyle", textstyle);
        categoryAxis.setPropValue("axisLabel", axislabel);
        // The value axis is named with a percent sign, has its tick marks switched on and takes
        // its labels from TYPES.
        Axis yAxis = pointLineChart.createYAxis("%", AxisType.value);
        Map<String, Object> axisTick = Maps.newHashMap();
        axisTick.put("show", Boolean.TRUE);
        yAxis.setPropValue("axisTick", axisTick);
        yAxis.setCategorys(TYPES);
        Map<String, Object> nametextstyle1 = Maps.newHashMap();
        Map<String, Object> lineStyle = Maps.newHashMap();
        nametextstyle1.put("color", "#000000");
        nametextstyle1.put("fontSize", 16);
        yAxis.setPropValue("nameTextStyle", nametextstyle1);
        Map<String, Object> splitLine = Maps.newHashMap();
        Map<String, Object> axislabel1 = Maps.newHashMap();
        Map<String, Object> textstyle1 = Maps.newHashMap();
        textstyle1.put("color", "#000000");
        textstyle1.put("fontSize", "16");
        axislabel1.put("textStyle", textstyle1);
        yAxis.setPropValue("axisLabel", axislabel1);
        // The split lines drawn across the plot from the value axis use a dark colour.
        lineStyle.put("color", "#003A3D");
        splitLine.put("lineStyle", lineStyle);
        yAxis.setPropValue("splitLine", splitLine);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        /*获取开始时间和结束时间*/
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Both times parse with the same pattern. A value in any other format throws
        // DateTimeParseException, and the chart is not drawn.
        LocalDateTime startTime = LocalDateTime.parse(paramMap.get("startDateTime").toString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        LocalDateTime endTime = LocalDateTime.parse(paramMap.get("endDateTime").toString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String customID = RequestContext.get().getTenantId();
        // The statistics map is keyed by login name; the tenant id is passed as the customer id.
        Map<String, List<LoginMonitorStatisticInfo>> infoMap = bankReqRecordRepository.getStatisticMapByCustomID(customID, startTime, endTime);
        String bankLoginName = paramMap.get("bankLoginName").toString();
        Map<String, List<LoginMonitorStatisticInfo>> details = new HashMap<>(16);
        String id = "";
        // Only the start day filters the entries. For example, a start formatted as an eight-digit
        // yyyyMMdd prefix D keeps only slots whose string begins with D, so later days in the
        // queried range are dropped even when endTime reaches them.
        String date = startTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));//统计时当天的yyyyMMdd
        for (Map.Entry<String, List<LoginMonitorStatisticInfo>> m : infoMap.entrySet()) {
            // Keys are matched ignoring case. id keeps the key as stored, so the later lookup in
            // details uses the exact spelling.
            if (m.getKey().equalsIgnoreCase(bankLoginName)) {
                id = m.getKey();
                //获取当天的详细信息数据
                List<LoginMonitorStatisticInfo> list = m.getValue().stream().filter(a -> a.getTimeSlot().startsWith(date)).collect(Collectors.toList());
                details.put(m.getKey(), list);
            }
        }
        // Slots without an entry stay null, so the series shows gaps rather than zeros. When no
        // key matches, id stays empty, details.get returns null and both series are entirely null.
        Number[] blockRate = new Number[24];
        Number[] processRate = new Number[24];
        List<LoginMonitorStatisticInfo> data = details.get(id);
        if (data != null) {
            // Entries are copied in list order into positions 0 upward, so each point's position
            // follows the order the repository returns rather than the time slot's value.
            for (int i = 0; i < data.size(); i++) {
                blockRate[i] = data.get(i).getBlockRate();
                processRate[i] = data.get(i).getProcessRate();
            }
        }
        createLine(pointLineChart, ResManager.loadKDString("阻塞频率", "BankLoginBusyMonitorChart_1", "ebg-aqap-formplugin"), blockRate, "#FB2323");
        createLine(pointLineChart, ResManager.loadKDString("利用率", "BankLoginBusyMonitorChart_2", "ebg-aqap-formplugin"), processRate, "#1BA854");
        pointLineChart.setMargin(Position.right, "80px");
        pointLineChart.setMargin(Position.left, "80px");
        pointLineChart.setLegendPropValue("top", "8%");
        // refresh sends the assembled axes, series and layout settings to the client.
        pointLineChart.refresh();
    }

    private void createLine(PointLineChart pointLineChart, String name, Number[] data, String color) {
        LineSeries expireSeries = pointLineChart.createSeries(name);
        expireSeries.setData(data);
        expireSeries.setItemColor(color);
        Label label = new Label();
        // Each point shows its value as a white label.
        label.setShow(true);
        label.setColor("#FFFFFF");
        expireSeries.setLabel(label);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The login name and the start day are set before binding; for example, a startDateTime in
        // yyyy-MM-dd HH:mm:ss form is shown as its yyyy-MM-dd part.
        kd.bos.form.control.Label label = (kd.bos.form.control.Label) this.getView().getControl("labelap1");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String bankLoginName = paramMap.get("bankLoginName").toString();
        label.setText(bankLoginName);
        Date s = DateUtil.string2Date(paramMap.get("startDateTime").toString(), "yyyy-MM-dd HH:mm:ss");
        String startTime = DateUtil.formatDate(s, "yyyy-MM-dd");
        kd.bos.form.control.Label label1 = (kd.bos.form.control.Label) this.getView().getControl("labelap11");
        label1.setText(startTime);
    }
}
