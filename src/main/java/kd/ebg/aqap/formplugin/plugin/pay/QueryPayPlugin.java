/*
 * Shows payment records from the aqap_bd_paymentinfo entity in a list whose data comes from a
 * custom paged query instead of the standard list provider. Filter events, fast-search clicks and
 * the parameters the form was opened with store their conditions in the page cache and in
 * rowQFilter. beforeCreateListDataProvider turns those into a params map, and its provider calls
 * getCollection once per page. getCollection counts the matching rows into totalNum, loads one
 * page and rewrites id, number and the two status fields for display. packageData colours the
 * status cells, and beforeDoOperation handles the query button and opens the log list for one
 * selected record.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

import org.springframework.util.CollectionUtils;

public class QueryPayPlugin extends EBGBasePlugin {
    /**
     * Resolved from the Spring context in the constructor; used only to turn the cached
     * selectedAcntId into an account number.
     */
    private EbcBankAcntRepository bankAcntRepository;
    /**
     * 支付信息实体
     */

    private static final String ENTITY_KEY_PAYMENTINFO = "aqap_bd_paymentinfo";

    /**
     * Shared between getCollection, which sets it from the count query, and the data provider's
     * getData, which reads it right after that call returns; the count must be set before it is
     * read.
     */
    private int totalNum = 0;
    /**
     * Used both to write date strings into the page cache and to parse them back with
     * LocalDate.parse, so every cached date string must match this pattern.
     */
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

    //先获取已有的传递过来的过滤条件,供查询使用
    private LinkedList<QFilter> rowQFilter;

    public QueryPayPlugin() {
        bankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
        rowQFilter = new LinkedList<QFilter>();
    }

    /**
     * Rebuilds rowQFilter on each filter event, keeping every incoming filter except those on the
     * four listed properties; date range, status, account and bank version are applied in
     * getCollection from cached values instead.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        this.rowQFilter.clear();
        //筛掉一些多余的过滤条件
        if (CollectionUtil.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                //不过滤下面这几个字段
                if (
                        "bank_version.name".equalsIgnoreCase(qFilter.getProperty()) ||
                                "bank_acnt.number".equalsIgnoreCase(qFilter.getProperty()) ||
                                "status_msg".equalsIgnoreCase(qFilter.getProperty()) ||
                                "trans_date".equalsIgnoreCase(qFilter.getProperty())) {
                    continue;
                }
                rowQFilter.add(qFilter);
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = (Map) formShowParameter.getCustomParams();

        // Only when the form was opened with custom parameters, for example from the log or
        // another page, are the filter defaults pre-filled.
        if (!CollectionUtils.isEmpty(paramMap)) {
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                // Assumes every common filter column is a CommonFilterColumn; any other type would
                // throw ClassCastException here.
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                String fieldName = commonFilterColumn.getFieldName();
                //处理交易日期和支付状态字段的默认过滤值
                if (fieldName.equalsIgnoreCase("trans_date")
                        && paramMap.get("trans_date_start") != null) {
                    // The date filter takes a two-element default list in the order start then
                    // end.
                    List<Object> l = new ArrayList(1);
                    l.add(paramMap.get("trans_date_start"));
                    l.add(paramMap.get("trans_date_end"));
                    commonFilterColumn.setDefaultValues(l);
                } else if (fieldName.equalsIgnoreCase("status_msg")
                        && paramMap.get("status_msg") != null) {
                    commonFilterColumn.setDefaultValue((String) paramMap.get("status_msg"));
                }
            }
        }

    }

    /**
     * Flattens the values under the "Value" key of every fast-filter entry into one list of
     * strings and caches it as JSON, e.g. entries with [A, B] and [C] give ["A","B","C"]; with no
     * fast filters the cached string is "[]".
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        String SearchCondition = "";
        List<Map<String, List<Object>>> fastFilters = args.getFastFilterValues();
        List<String> batchSeqIDList = new ArrayList<>(16);
        if (fastFilters.size() > 0) {
            for (int i = 0; i < fastFilters.size(); i++) {
                List<Object> batchSeqIDs = fastFilters.get(i).get("Value");
                for (int j = 0; j < batchSeqIDs.size(); j++) {
                    batchSeqIDList.add(String.valueOf(batchSeqIDs.get(j)));
                }
            }
        }
        SearchCondition = JSON.toJSONString(batchSeqIDList);
        getPageCache().put("SearchCondition", SearchCondition);
        // String.valueOf on a missing filter value returns the text "null", which the next check
        // maps to an empty status.
        String payStatus = String.valueOf(args.getFilterValue("status_msg"));
        if("null".equalsIgnoreCase(payStatus))
            payStatus = "";

        getPageCache().put("status_msg", payStatus);
    }

    /**
     * Called per cell: colours the status_msg combo cell by status_id and the back_status text
     * cell by looking up its displayed name, green for success, orange for unknown and red for
     * fail; any other state keeps the default colour.
     */
    public void packageData(PackageDataEvent evt) {
        Object obj = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        int status = rowData.getInt("status_id");
        String back_status = rowData.getString("back_status");
        // The row index is the id that getCollection overwrote with the row's position across all
        // pages.
        int seq = rowData.getInt("id");
        if (obj instanceof ComboColumnDesc) {
            if ("status_msg".equalsIgnoreCase(((ComboColumnDesc) obj).getKey())) {
                if (PaymentState.SUCCESS == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#1BA854");
                } else if (PaymentState.UNKNOWN == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#FF991C");
                } else if (PaymentState.FAIL == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#FB2323");
                }
            }
            //银行状态字段的样式设置
        } else if (obj instanceof TextColumnDesc) {
            if ("back_status".equalsIgnoreCase(((TextColumnDesc) obj).getKey())) {
                if (PaymentState.SUCCESS == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#1BA854");
                } else if (PaymentState.UNKNOWN == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#FF991C");
                } else if (PaymentState.FAIL == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#FB2323");
                }
            }
        }
    }

    /**
     * Each call sends a single-cell style to the billlistap list control.
     */
    private void setListUnitStyle(int row, String key, String color) {
        List<CellStyle> cellStyles = new ArrayList<CellStyle>(16);
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(key);
        cellStyle.setRow(row);
        cellStyle.setForeColor(color);
        cellStyles.add(cellStyle);
        BillList billList = this.getView().getControl("billlistap");
        billList.setCellStyle(cellStyles);
    }

    /**
     * Collects the query conditions and installs a paging provider; dates, account, status and
     * bank version are resolved only when no fast-search batch ids are cached.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        String SearchCondition = this.getPageCache().get("SearchCondition");
        String acntNo = "";
        String payStatus = "";
        String bankVersion = "";
        LocalDate startDate = LocalDate.now();
        LocalDate endDate = LocalDate.now();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = (Map) formShowParameter.getCustomParams();
        if (StringUtil.isNil(SearchCondition) || "[]".equalsIgnoreCase(SearchCondition)) {
            // On the first load with opening parameters, their date range and status go into the
            // cache once; the isFirstInit marker stops them from overriding later user changes.
            if (this.getPageCache().get("isFirstInit") == null && !CollectionUtils.isEmpty(paramMap)
                    && paramMap.get("trans_date_start") != null) {
                this.getPageCache().put("startDateTime", (String) paramMap.get("trans_date_start"));
                this.getPageCache().put("endDateTime", (String) paramMap.get("trans_date_end"));
                this.getPageCache().put("status_msg", (String) paramMap.get("status_msg"));
                this.getPageCache().put("isFirstInit", "false");
            } else if (StringUtil.isNil(getPageCache().get("startDateTime"))) {
                this.getPageCache().put("startDateTime", DateUtil.formatDate(new Date(), dateFormat));
                this.getPageCache().put("endDateTime", DateUtil.formatDate(new Date(), dateFormat));
            }

            if (StringUtil.isNotNil(getPageCache().get("selectedAcntId"))) {
                DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf(getPageCache().get("selectedAcntId")));
                acntNo = acnt.getString("number");
            }
            if (StringUtil.isNotNil(getPageCache().get("status_msg"))) {
                payStatus = getPageCache().get("status_msg");
            }
            if (StringUtil.isNotNil(getPageCache().get("bank_version"))) {
                bankVersion = getPageCache().get("bank_version");
            }
            // Parsing with the full date-time pattern keeps only the date part.
            startDate = LocalDate.parse(getPageCache().get("startDateTime"), DateTimeFormatter.ofPattern(dateFormat));
            endDate = LocalDate.parse(getPageCache().get("endDateTime"), DateTimeFormatter.ofPattern(dateFormat));
            // When both dates lie after today a tip is shown and no custom provider is installed.
            if (LocalDate.now().isBefore(endDate) && LocalDate.now().isBefore(startDate)) {
                this.getView().showTipNotification(
                ResManager.loadKDString("起始日期和截止日期不能超过今天",
                    "QueryPayPlugin_0", "ebg-aqap-formplugin"));
                return;
            }
            // An end date in the future is clamped to today, e.g. a range from yesterday to next
            // week becomes yesterday to today.
            if (LocalDate.now().isBefore(endDate)) {
                endDate = LocalDate.now();
            }
        }
        Map<String, Object> params = new HashMap<String, Object>(5);
        params.put("accNo", acntNo);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("SearchCondition", SearchCondition);
        params.put("status_msg", payStatus);
        params.put("bank_version", bankVersion);
        final IPageCache iPageCache = this.getPageCache();
        final String dataCountCacheKey = "page_data_data_count";
        args.setListDataProvider(new ListDataProvider() {
            // Reads the count stored by getData, so getData must have run first or parseInt fails
            // on a missing value.
            public int getRealCount() {
                //return 集合的大小
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Converts the row offset into a page index, e.g. start 40 and limit 20 give page
                // 2; limit must be above zero.
                int currentPage = start / limit;
                int pageSize = limit;
                DynamicObjectCollection dataCollection = QueryPayPlugin.this.getCollection(currentPage, pageSize, params);
                // A null collection only comes back when the end date precedes the start date, and
                // the cached count is then reset to 0.
                if (dataCollection != null) {
                    this.getQueryResult().setCollection(dataCollection);
                    this.getQueryResult().setDataCount(QueryPayPlugin.this.totalNum);
                    iPageCache.put(dataCountCacheKey, QueryPayPlugin.this.totalNum + "");
                } else {
                    iPageCache.put(dataCountCacheKey, "0");
                }
                return dataCollection;
            }
        });

    }

    /**
     * 获得查询的列表集合
     *
     * @param page     页码
     * @param pageSize 每页的记录条数
     * @param params   查询条件
     * @return 返回的数据集合
     */
    private DynamicObjectCollection getCollection(int page, int pageSize, Map<String, Object> params) {
        String customID = RequestContext.get().getTenantId();
        String accNo = (String) params.get("accNo");
        LocalDate startDate = (LocalDate) params.get("startDate");
        LocalDate endDate = (LocalDate) params.get("endDate");
        String SearchCondition = (String) params.get("SearchCondition");
        String payStatus = (String) params.get("status_msg");
        String bankVersion = (String) params.get("bank_version");
        // Rejects an inverted range with an error notification and returns null, which the
        // provider treats as zero rows.
        if (endDate.isBefore(startDate)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("查询截止日期超前于起始日期",
                        "QueryPayPlugin_1", "ebg-aqap-formplugin"));
            return null;
        }
        // Moving the end one day forward makes the insert_time <= end bound cover the whole end
        // day, from its midnight to the next midnight.
        endDate = endDate.plusDays(1);
        String selectFields = "id,custom_id,bank_version_id,amount,iso_currency_code,acc_no,acc_name,income_acc_no," +
                "income_acc_name,status_id,status_msg,batch_seq_id,insert_time,update_operation,reason,operator," +
                "back_status,last_submit_time,update_time,detail_seq_id,bank_batch_seq_id,bank_detail_seq_id," +
                "detail_biz_no,version,back_bank_status";
        QFilter[] qFilters = new QFilter[1];
        boolean flag;
        // A non-empty cached batch id list replaces every other condition with tenant plus
        // batch_seq_id in the list; an empty list "[]" or no cached value falls through to the
        // normal filters.
        if (StringUtil.isNotNil(SearchCondition)) {
            List<String> batchSeqIDList = JSONArray.parseArray(SearchCondition, String.class);
            flag = batchSeqIDList.size() == 0 ? true : false;
            QFilter filter = new QFilter("batch_seq_id", "in", batchSeqIDList);
            qFilters = QFilter.of("custom_id = ?", customID).and(filter).toArray();
        } else {
            flag = true;
        }

        // Builds tenant and insert-time conditions, then adds account, status and bank version
        // only when each is non-empty.
        if (flag) {
            QFilter filter = QFilter.of("custom_id = ? and insert_time >= ? and insert_time <= ?", customID, startDate, endDate);
            //账号不为空时
            if (StringUtil.isNotNil(accNo)) {
                filter.and(QFilter.of("acc_no = ?", accNo));
            }
            //支付状态不为空时,同时不等于[]时
            if (StringUtil.isNotNil(payStatus) && !("[]".equalsIgnoreCase(payStatus))) {
                filter.and(getStatusFilter(payStatus));
            }

            //银行版本不为空时
            if (StringUtil.isNotNil(bankVersion)) {
                filter.and(QFilter.of("bank_version_id = ?", bankVersion));
            }

            // Adding at the head places the built filter first, ahead of the filters kept by
            // setFilter.
            rowQFilter.addFirst(filter);
            qFilters = rowQFilter.toArray(new QFilter[16]);
        }

        // The count runs first so totalNum is ready before the provider stores it.
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY_PAYMENTINFO, "count(1) as count_num", qFilters);
        totalNum = ((DynamicObject) dCollection.get(0)).getInt("count_num");

        // Gives the method an empty result with the selected fields, returned when the page load
        // finds no rows.
        QFilter nFilter = QFilter.of("id = 0");
        dCollection = QueryServiceHelper.query(ENTITY_KEY_PAYMENTINFO, selectFields, nFilter.toArray());
        // Loads the requested page of records matching the same filters as the count, newest batch
        // sequence first.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                ENTITY_KEY_PAYMENTINFO, selectFields, qFilters, "batch_seq_id desc", page, pageSize);
        //将查询结果倒序之后，对每条记录的number赋值，便于跳转到单据
        if (dynamicObjects.length > 0) {
            dCollection = new DynamicObjectCollection();
            for (int i = 0; i < dynamicObjects.length; i++) {
                // The real record id moves to number so the log operation can reload the record by
                // it, and id becomes the global row position, e.g. page 2, size 20, third record
                // gives 42.
                dynamicObjects[i].set("number", dynamicObjects[i].get("id"));
                dynamicObjects[i].set("id", page * pageSize + i);
                // Both status fields are replaced by display names from their numeric codes;
                // packageData later matches back_status by that name.
                dynamicObjects[i].set("status_msg", getStatusName(dynamicObjects[i].getString("status_id")));
                dynamicObjects[i].set("back_status", getStatusName(dynamicObjects[i].getString("back_status")));
                dCollection.add(i, dynamicObjects[i]);
            }
        }
        return dCollection;
    }

    /**
     * Maps a numeric status code to its display name; an empty or non-numeric value yields an
     * empty string.
     */
    private String getStatusName(String value) {
        if (StringUtils.isNotEmpty(value)) {
            try {
                int status = Integer.parseInt(value);
                return PaymentState.getEnumById(status).getCnName();
            } catch (NumberFormatException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        //查询按钮操作
        if (StringUtils.equals("donothing", formOperate.getOperateKey())) {

            if (getPageCache().get("selectedAcntId") == null) {
                this.getView().showTipNotification(
                ResManager.loadKDString("请选择账号。",
                    "QueryPayPlugin_2", "ebg-aqap-formplugin"));
                return;
            }
            if (getPageCache().get("startDateTime") == null) {
                this.getView().showTipNotification(
                ResManager.loadKDString("请选择交易日期范围。",
                    "QueryPayPlugin_3", "ebg-aqap-formplugin"));
                return;
            }
            this.getView().invokeOperation("refresh");

            //单据日志操作
        } else if (StringUtils.equals("searchlog", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            if (listSelectedData == null || listSelectedData.isEmpty()) {
                //未选中行，不做处理
                return;
            }
            //取消事件传递，"aqap_new_log"这个操作不弹出页面，后续自己构造页面弹出
            args.setCancel(true);
            //不能多选
            if (listSelectedData.size() > 1) {
                this.getView().showTipNotification(
                ResManager.loadKDString("不支持多笔交易记录日志查询,请选择一笔交易记录进行查询。",
                    "QueryPayPlugin_4", "ebg-aqap-formplugin"));
                return;
            }

            //查询批次号、支付提交时间等确定一笔交易的信息
            String selField = "id,custom_id,bank_version_id,bank_batch_seq_id,insert_time";
            // The list number holds the original record id placed there by getCollection.
            String selNumber = listSelectedData.get(0).getNumber();
            QFilter qFilter = QFilter.of("id = ?", Long.valueOf(selNumber));
            DynamicObject payment = BusinessDataServiceHelper.loadSingleFromCache(
                    ENTITY_KEY_PAYMENTINFO, selField, qFilter.toArray());
            String bank_batch_seq_id = payment.getString("bank_batch_seq_id");
            Date insertTime = payment.getDate("insert_time");
            // The log search range runs from the record's insert time up to now.
            String startDate = DateUtil.formatDate(insertTime, dateFormat);
            String endDate = DateUtil.formatDate(new Date(), dateFormat);
            //单据日志查询条件参数
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("aqap_new_log");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(1);
            params.put("bank_batch_seq_id", bank_batch_seq_id);
            params.put("trans_date_start", startDate);
            params.put("trans_date_end", endDate);
            // The bank id is passed only when one is cached.
            if (StringUtil.isNotNil(getPageCache().get("selectedBankId"))) {
                params.put("bank_id", getPageCache().get("selectedBankId"));
            }

            showParameter.setCustomParams(params);

            this.getView().showForm(showParameter);
        }
    }

    /**
     * A JSON array such as ["1","3"] becomes status_id in [1, 3] and a single value such as "2"
     * becomes status_id = 2; an empty array returns null, and a non-numeric code throws
     * NumberFormatException.
     */
    private QFilter getStatusFilter(String payStatus) {
        QFilter filter = null;
        //如果是数组类型
        if (payStatus.startsWith("[") && payStatus.endsWith("]")) {
            List<String> statusList = JSONArray.parseArray(payStatus, String.class);
            List<Long> payStatusList = new ArrayList<>(16);
            for (String status : statusList)
                payStatusList.add(Long.valueOf(status));
            if (payStatusList.size() > 0)
                filter = new QFilter("status_id", "in", payStatusList);

        } else {
            filter = new QFilter("status_id", "=", Long.valueOf(payStatus));
        }
        return filter;
    }
}
