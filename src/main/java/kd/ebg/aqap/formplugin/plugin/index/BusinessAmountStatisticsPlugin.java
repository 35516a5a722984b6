/*
 * Draws a bar chart of payment amounts per day over the form's date range, with one bar series per
 * amount group. The chart is reset and redrawn when the form is created or on the
 * "refreshFromGridContainer" custom event, both of which set the range to defaults first. A change
 * to end_date also redraws, unless the span is too long. drawChart builds the axes and the day
 * list, then getData runs one aggregate query per day against aqap_bd_paymentinfo, filtered by
 * tenant and by the tenant's bank versions. Each group takes one summed column, scaled by
 * getResult, as its series.
 */
package kd.ebg.aqap.formplugin.plugin.index;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Position;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.pojo.BusinessAmountGroup;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class BusinessAmountStatisticsPlugin extends AbstractFormPlugin {
    /**
     * Fetched from the Spring context when the plugin is created; only getAllEnableBankVersionIds
     * uses it.
     */
    private BankVersionService bankVersionService = SpringContextUtil.getBean(BankVersionService.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        fillDefaultValue();
        drawChart();
    }

    public void customEvent(CustomEventArgs e) {
        // The key is compared case-insensitively; every other custom event is ignored.
        if ("refreshFromGridContainer".equalsIgnoreCase(e.getKey())) {
            fillDefaultValue();
            drawChart();
        }
    }

    private void fillDefaultValue() {
        Date defaultEndDate = new Date();
        // Both dates carry the current time of day, which matters because getDateList compares
        // full timestamps.
        Date defaultStartDate = DateUtil.getLastDay(defaultEndDate, 1);
        this.getModel().setValue("start_date", defaultStartDate);
        this.getModel().setValue("end_date", defaultEndDate);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if ("end_date".equalsIgnoreCase(key)) {
            // When the day difference is above 6 the tip is shown and the chart keeps its old
            // data; the entered dates are not reset. Editing start_date alone never redraws.
            if (DateUtil.getDayDiff((Date) this.getModel().getValue("start_date"), (Date) this.getModel().getValue("end_date")) > 6) {
                this.getView().showTipNotification(MultiLang.getOverSevenDaysTip());
                return;
            }
            drawChart();
        }
    }

    private void drawChart() {
        HistogramChart customchart = (HistogramChart) this.getControl("histogramchartap");
        // Clearing first keeps the series and axes of earlier draws from piling up on the chart.
        customchart.clearData();

        //创建x轴
        Axis categoryAxis = createCategoryAxis(MultiLang.getDateTip(), true);
        //创建y轴
        createValueAxis(MultiLang.getTransAmountTip(), false);

        //x轴的值
        List<Date> dates = getDateList();

        //为x轴赋值
        List<String> categorys = new ArrayList();
        // Labels and series values both come from the same dates list, so label i lines up with
        // value i of every series.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dates.forEach(monthStartDate -> categorys.add(format.format(monthStartDate)));
        categoryAxis.setCategorys(categorys);

        //为y轴赋值
        Map<BusinessAmountGroup, List<Number>> sortedData = getData(dates);
        // The LinkedHashMap keeps the series in the order returned by getDefaultGroups.
        sortedData.forEach((group, data) -> createBarSeries(group.groupName, data, group.color));

        //设置右边和上边留白
        customchart.setMargin(Position.right, "50px");
        customchart.setMargin(Position.top, "30px");
        customchart.refresh();
    }

    /**
     * 按日期获取各分组的金额数据
     */
    private Map<BusinessAmountGroup, List<Number>> getData(List<Date> dates) {
        // The array is shared by all daily queries: slots 0 and 1 are fixed here, and slot 2 is
        // replaced for each date.
        QFilter[] qFilters = new QFilter[3];
        String customID = RequestContext.get().getTenantId();
        qFilters[0] = new QFilter("custom_id", "=", customID);
        List<Long> bankVersionIdList = getAllEnableBankVersionIds(customID);
        qFilters[1] = new QFilter("bank_version.id", "in", bankVersionIdList);

        List<BusinessAmountGroup> groups = getBusinessAmountGroups();

        Map<BusinessAmountGroup, List<Number>> summaryResult = new LinkedHashMap<>(16);
        for (BusinessAmountGroup group : groups) {
            List<Number> initialBillCountList = new ArrayList<>(16);
            summaryResult.put(group, initialBillCountList);
        }

        int successStatus = PaymentState.SUCCESS.getId();
        int failStatus = PaymentState.FAIL.getId();
        for (Date date : dates) {
            // The first ten characters of insert_time are compared with the day formatted as
            // yyyy-MM-dd, so each query covers one calendar day.
            qFilters[2] = QFilter.of("SUBSTRING(insert_time,1,10) = ?", DateUtil.formatDate(date, "yyyy-MM-dd"));


            // The query returns one row with three sums of amount, split by status: success, fail,
            // and every other status. Despite the "_count" aliases, these columns hold amounts,
            // not counts.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(
                    "aqap_bd_paymentinfo",
                    "sum(case when status_id=" + successStatus + " then amount else 0 end) as success_count, " +
                            "sum(case when status_id=" + failStatus + " then amount else 0 end) as fail_count, " +
                            "sum(case when (status_id!=" + successStatus + " and status_id!=" + failStatus + ") then amount else 0 end) as other_count ",

                    qFilters);

            for (BusinessAmountGroup group : groups) {
                // group.fieldName must be one of the three aliases above. A missing row adds 0, so
                // every list ends up with one entry per date.
                summaryResult.get(group).add(dynamicObject != null ? getResult(dynamicObject.getLong(group.fieldName)) : 0);
            }
        }
        return summaryResult;
    }

    public static Number getResult(Long val) {
        // The value is divided by 1000 and rounded to two decimals through formatting, then parsed
        // back; for example, 123456 gives "123.46", which parses to 123.46.
        String result = String.format("%.2f", val  / 1000.0);
        try {
            return NumberFormat.getInstance().parse(result);
        } catch (ParseException parseException) {
            // Text that cannot be parsed falls back to 0.
            return 0;
        }
    }

    private List<Long> getAllEnableBankVersionIds(String customId) {

        List<BankListEntity> bankVersionList = bankVersionService.findByCustomId(customId);
        if (CollectionUtil.isEmpty(bankVersionList)) {
            // Returns null rather than an empty list when no bank versions are found for the
            // tenant.
            return null;
        }
        List<Long> bankVersionIdList = new ArrayList<>(1);
        for (BankListEntity bankListEntity : bankVersionList) {
            bankVersionIdList.add(bankListEntity.getId());
        }
        return bankVersionIdList;
    }

    private List<BusinessAmountGroup> getBusinessAmountGroups() {

        return BusinessAmountGroup.getDefaultGroups();
    }

    private List<Date> getDateList() {
        Date startDate = (Date) this.getModel().getValue("start_date");
        Date endDate = (Date) this.getModel().getValue("end_date");
        // If either date is missing, both are replaced by the same defaults that fillDefaultValue
        // sets.
        if (startDate == null || endDate == null) {
            endDate = new Date();
            startDate = DateUtil.getLastDay(endDate, 1);
        }
        List<Date> dates = new ArrayList<>(16);

        Date date = startDate;
        // The end bound is inclusive but compares milliseconds. For example, a start of day 1 at
        // 10:00 and an end of day 3 at 09:00 yield only days 1 and 2, because day 3 at 10:00 is
        // past the end.
        while (date.getTime() <= endDate.getTime()) {
            dates.add(date);
            date = DateUtil.getNextDay(date, 1);
        }
        return dates;
    }

    private HistogramChart getMainChart() {
        // The same control that drawChart clears; every axis and series is created on it.
        return (HistogramChart) this.getControl("histogramchartap");
    }

    /**
     * 创建类目轴（x或y轴）
     */
    private Axis createCategoryAxis(String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = getMainChart().createXAxis(name, AxisType.category);
        } else {
            axis = getMainChart().createYAxis(name, AxisType.category);
        }
        //坐标刻度表
        Map<String, Object> axisTick = new HashMap(16);

        //设置标签显示间隔
        axisTick.put("interval", 0);

        // Tick marks are hidden on the category axis, and interval 0 is passed with them.
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }

    private Axis createValueAxis(String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = getMainChart().createXAxis(name, AxisType.value);
        } else {
            axis = getMainChart().createYAxis(name, AxisType.value);
        }

        Map<String, Object> axisTick = new HashMap<>(16);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);

        Map<String, Object> splitLine = new HashMap<>(16);
        Map<String, Object> lineStyle = new HashMap<>(16);
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);

        setLineColor(axis, "#999999");
        // Tooltips are switched on here, so any chart built through this method shows them.
        getMainChart().setShowTooltip(true);
        return axis;
    }

    private void createBarSeries(String name, List<Number> values, String color) {
        BarSeries barSeries = getMainChart().createBarSeries(name);
        barSeries.setBarWidth("20px");
        barSeries.setColor(color);
        barSeries.setAnimationDuration(2000);
        // The values become the bar heights, in the same day order as the category labels.
        barSeries.setData(values.toArray(new Number[0]));
    }

    private void setLineColor(Axis axix, String color) {
        Map<String, Object> axisLineMap = new HashMap<>(16);
        Map<String, Object> lineStyleMap = new HashMap<>(16);
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        // The color is nested as axisLine.lineStyle.color, which is the map shape the chart
        // property expects.
        axix.setPropValue("axisLine", axisLineMap);
    }

}
