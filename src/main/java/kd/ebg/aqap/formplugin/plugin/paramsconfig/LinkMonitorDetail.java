/*
 * Backs a list of front-end login link checks with a custom data provider instead of the entity's
 * own query. filterContainerInit seeds the update_time filter and the bank login ID from the
 * caller's custom parameters, and filterContainerSearchClick turns the chosen state and date range
 * into strings in the page cache. beforeCreateListDataProvider fills in default dates and installs
 * a provider that reads those cache keys on each page request. The provider queries the repository
 * by tenant, login ID, state and time window, maps each record into a row, and caches the total
 * for getRealCount. packageData then colours the state cell of each row.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.repository.BankLoginLinkCheckRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.CompareEnum;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.aqap.formplugin.util.CosmicDateUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.model.data.Pageable;
import kd.ebg.egf.common.model.monitor.LoginLinkCheckInfo;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

import org.springframework.util.CollectionUtils;

/**
 * 前置机登录监控详情
 */
public class LinkMonitorDetail extends AbstractListPlugin {
    /**
     * Entity queried in getCollection to obtain the collection that the mapped rows are appended
     * to.
     */
    private static final String ENTITY_KEY_BANK_MONITOR = "aqap_login_link_monitor";
    /**
     * Looked up from the Spring context when the plugin is built; supplies the paged check
     * records.
     */
    private BankLoginLinkCheckRepository bankLoginLinkCheckDetail = SpringContextUtil.getBean(BankLoginLinkCheckRepository.class);
    /**
     * Supplies the bank version ID to name pairs used to fill bank_name.
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Nothing is seeded when the view was opened without custom parameters.
        if (!CollectionUtils.isEmpty(paramMap)) {
            String fieldNamePar;
            //获取过滤器
            for (FilterColumn filterColumnPer : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumnPer;
                //fieldName查询条件字段
                fieldNamePar = commonFilterColumn.getFieldName();
                // Only the update_time column gets defaults; the end value is added even when
                // absent, so a start-only call yields a list of the start and null.
                if (fieldNamePar.equals("update_time")) {
                    if (paramMap.get("trans_date_start") != null) {
                        List<Object> lsDefaultValues = new ArrayList<Object>(1);
                        lsDefaultValues.add(paramMap.get("trans_date_start"));
                        lsDefaultValues.add(paramMap.get("trans_date_end"));
                        commonFilterColumn.setDefaultValues(lsDefaultValues);
                    }
                }
            }
            // Stored so the provider's query is limited to this login.
            if (paramMap.get("bankLoginID") != null) {
                this.getPageCache().put("bankLoginID", paramMap.get("bankLoginID").toString());
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // String.valueOf turns a missing value into the text "null", which is why the next check
        // maps that text to an empty state.
        String state = String.valueOf(args.getFilterValue("state"));
        String startDateTime = "";
        String endDateTime = "";
        if (state == null || "null".equalsIgnoreCase(state)) {
            state = "";
        }
        Object object = args.getFilterValue("update_time");
        // Two entries are a from/to day pair, and one entry is a CompareEnum ID for a preset
        // range; any other size leaves both bounds empty. For a day pair, the start becomes
        // 00:00:00 of the first day and the end 23:59:59 of the second, so both whole days are
        // covered.
        if (object instanceof List) {
            List<String> list = (List) object;
            //格式化时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (list.size() == 2) {
                    startDateTime = CosmicDateUtil.timeTranslate(sdf.parse(list.get(0) + " 00:00:00"));
                    endDateTime = CosmicDateUtil.timeTranslate(sdf.parse(list.get(1) + " 23:59:59"));
                } else if (list.size() == 1) {
                    startDateTime = CosmicDateUtil.timeTranslate(sdf.parse(CompareEnum.getCompareEnumByID(list.get(0)).getStartDate()));
                    endDateTime = CosmicDateUtil.timeTranslateBeforeMinute(sdf.parse(CompareEnum.getCompareEnumByID(list.get(0)).getEndDate()));
                }
            } catch (ParseException e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("日期格式转换异常", "LinkMonitorDetail_0",
                        "ebg-aqap-formplugin", new Object[0]), e);
            }
        }
        // These keys are read later by beforeCreateListDataProvider and by the provider's getData.
        this.getPageCache().put("startDateTime", startDateTime);
        this.getPageCache().put("endDateTime", endDateTime);
        this.getPageCache().put("state", state);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        String SearchCondition = this.getPageCache().get("SearchCondition");
        LocalDate startDate = LocalDate.now();
        LocalDate endDate = LocalDate.now();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Defaults apply only while no SearchCondition is cached.
        if (StringUtil.isNil(SearchCondition)) {
            // On the first load from a caller that passed bankLoginID, the caller's range and
            // login are copied once; isFirstInit then sends later loads to the else branch.
            if (this.getPageCache().get("isFirstInit") == null && paramMap.get("bankLoginID") != null) {
                this.getPageCache().put("startDateTime", (String) paramMap.get("trans_date_start"));
                this.getPageCache().put("endDateTime", (String) paramMap.get("trans_date_end"));
                this.getPageCache().put("bankLoginID", (String) paramMap.get("bankLoginID"));
                this.getPageCache().put("isFirstInit", "false");
            } else if (StringUtil.isNil(this.getPageCache().get("startDateTime"))) {
                Date end1 = new Date();
                Date start1 = DateUtil.preDay(end1, 7);
                this.getPageCache().put("startDateTime", DateUtil.formatDate(start1, "yyyy-MM-dd HH:mm:ss"));
                this.getPageCache().put("endDateTime", DateUtil.formatDate(end1, "yyyy-MM-dd HH:mm:ss"));
            }
        }
        // Cached values must match "yyyy-MM-dd HH:mm:ss"; LocalDate.parse with this pattern keeps
        // only the date part and throws on a malformed or missing value.
        startDate = LocalDate.parse(this.getPageCache().get("startDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        endDate = LocalDate.parse(this.getPageCache().get("endDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The load is refused, with no provider installed, only when both dates lie after today; a
        // range with only its end in the future passes this check.
        if (LocalDate.now().isBefore(endDate) && LocalDate.now().isBefore(startDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("起始日期和截止日期不能超过今天", "LinkMonitorDetail_1",
                    "ebg-aqap-formplugin", new Object[0]));
            return;
        }

        if (LocalDate.now().isBefore(endDate)) {
            endDate = LocalDate.now();
        }
        // Captured outside the provider so every page query is scoped to the current tenant.
        String customID = RequestContext.get().getTenantId();
        // Held in a local so the anonymous provider reads and writes the same cache as this
        // plugin.
        IPageCache iPageCache = this.getPageCache();
        String dataCountCacheKey = "page_data_data_count";
        args.setListDataProvider(new ListDataProvider() {
            // Relies on getData having stored the count first; Integer.parseInt throws if the key
            // is absent.
            public int getRealCount() {
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Converts a row offset to a 1-based page number; with start 40 and limit 20 this
                // gives page 3, passed to PageRequest.of as zero-based index 2.
                int currentPage = start / limit + 1;
                int pageSize = limit;
                // Full timestamps are re-read from the cache here, so each page uses the bounds
                // cached when it is requested.
                LocalDateTime dayFrom = LocalDateTime.parse(iPageCache.get("startDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                LocalDateTime dayEnd = LocalDateTime.parse(iPageCache.get("endDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

                Pageable pageRequest = PageRequest.of(currentPage - 1, pageSize);
                Page<LoginLinkCheckInfo> details = LinkMonitorDetail.this.bankLoginLinkCheckDetail.findByStateAndSearchTime(customID, iPageCache.get("bankLoginID"), iPageCache.get("state"), dayFrom, dayEnd, pageRequest);

                DynamicObjectCollection dObjectCollection = getCollection(details);

                // The total across all pages is set on the query result and cached for
                // getRealCount.
                int dataCount = (int) details.getTotalElements();
                this.getQueryResult().setCollection(dObjectCollection);
                this.getQueryResult().setDataCount(dataCount);
                iPageCache.put(dataCountCacheKey, dataCount + "");
                return dObjectCollection;
            }

            private DynamicObjectCollection getCollection(Page<LoginLinkCheckInfo> details) {
                // Version names are reloaded on every page; a version ID with no name leaves
                // bank_name null.
                List<BankVersionInfo> bankVersionList = LinkMonitorDetail.this.infoService.getBankVersionInfoList();
                Map<String, String> banknames = new HashMap<>(16);
                for (BankVersionInfo bankVersion : bankVersionList) {
                    banknames.put(bankVersion.getBankVersionID(), bankVersion.getBankVersionName());
                }

                // Page index and size make row IDs unique across pages: page 2 with size 20 gives
                // IDs 40 to 59, which packageData uses as row numbers.
                int page = details.getNumber();
                int pageSize = details.getSize();
                String selectFields = "id, update_time, bank_loginid, bank_name, type, state, message";
                //创建需要的动态对象 dCollection
                DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY_BANK_MONITOR, selectFields, null);
                List<LoginLinkCheckInfo> detail = details.getContent();
                // An empty page returns the queried collection unchanged.
                if (CollectionUtil.isEmpty(detail)) {
                    return dCollection;
                } else {
                    for (int i = 0; i < details.getContent().size(); i++) {
                        LoginLinkCheckInfo linkCheck = details.getContent().get(i);
                        DynamicObject data = dCollection.addNew();
                        data.set("id", page * pageSize + i);
                        data.set("update_time", LocalDateUtil.localDateTime2Date(linkCheck.getUpdateTime()));
                        data.set("bank_loginid", linkCheck.getBankLoginID());
                        data.set("bank_name", banknames.get(linkCheck.getBankVersionID()));
                        data.set("type", linkCheck.getType());
                        // A status other than "exception" or "normal" leaves state unset.
                        if ("exception".equals(linkCheck.getStatus())) {
                            data.set("state", ResManager.loadKDString("连接异常", "LinkMonitorDetail_2",
                                    "ebg-aqap-formplugin", new Object[0]));
                        } else if ("normal".equals(linkCheck.getStatus())) {
                            data.set("state", ResManager.loadKDString("连接正常", "LinkMonitorDetail_3",
                                    "ebg-aqap-formplugin", new Object[0]));
                        }
                        data.set("message", linkCheck.getMessage());
                    }
                    return dCollection;
                }
            }
        });

    }

    /**
     * For the state combo column only, compares the row's state text with the configured
     * CONNECT_EXCEPTION and CONNECT_NORMAL values and colours the cell red or green.
     */
    public void packageData(PackageDataEvent evt) {
        Object obj = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        String status = rowData.getString("state");
        // The id holds page * pageSize + i from getCollection and is passed as the styled row.
        int seq = rowData.getInt("id");
        if (obj instanceof ComboColumnDesc) {
            if ("state".equals(((ComboColumnDesc) obj).getKey())) {
                if (PropertiesConstants.getValue("CONNECT_EXCEPTION").equals(status)) {
                    setListUnitStyle(seq, "#FB2323");
                } else if (PropertiesConstants.getValue("CONNECT_NORMAL").equals(status)) {
                    setListUnitStyle(seq, "#1BA854");
                }
            }
        }
    }

    /**
     * Builds a one-cell style for the state column of the given row and applies it to the
     * billlistap list control.
     */
    private void setListUnitStyle(int row, String color) {
        List<CellStyle> cellStyles = new ArrayList<>(16);
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey("state");
        cellStyle.setRow(row);
        cellStyle.setForeColor(color);
        cellStyles.add(cellStyle);
        BillList billList = (BillList) this.getView().getControl("billlistap");
        billList.setCellStyle(cellStyles);
    }


}
