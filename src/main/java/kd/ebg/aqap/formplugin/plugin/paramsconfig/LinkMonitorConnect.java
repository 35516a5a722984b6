/*
 * Shows the latest link-check state of each enabled bank login of the current tenant, with
 * exceptions first, then normal and unchecked logins. beforeCreateListDataProvider builds that
 * ordered list once. Its provider turns the list into rows with the bank name, the monitored
 * account and a localized state. It then applies the filters saved by setFilter in memory and cuts
 * out the requested page. beforeDoOperation opens the monitor settings form, an account picker or
 * a seven-day detail list. The picker's close callback uses the bankLoginID kept in the page cache
 * to replace the login's stored account in aqap_object_properties. packageData colours the state
 * cell red or green.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.repository.BankLoginLinkCheckRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;
import kd.ebg.aqap.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.monitor.LoginLinkCheckInfo;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * Description:银企互联监控设置
 * 只带出当前租户的数据
 */
public class LinkMonitorConnect extends EBGBasePlugin {

    private static final String ENTITY_KEY_BANK_MONITOR = "aqap_login_link_monitor";

    private static final String ENTITY_KEY_BANK_MONITOR_SETTING_ACNT_KEY = "aqap_bank_monitor_acnt";

    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    private static final String ENTITY_KEY_BANK = "aqap_bank";

    /**
     * Field list for the base queries on the monitor entity; the provider adds rows to those query
     * results.
     */
    private static final String selectFields = "id, number, update_time, bank_loginid, bank_name, acnt, type, state, message";

    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    private BankLoginLinkCheckRepository bankLoginLinkCheckDetail = SpringContextUtil.getBean(BankLoginLinkCheckRepository.class);

    private BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);

    /**
     * Holds the list filters captured by setFilter; getCollection applies them to an in-memory
     * data set rather than to a database query.
     */
    private LinkedList<QFilter> rowQFilter = new LinkedList<>();


    @Override
    public void setFilter(SetFilterEvent e) {
        //把过滤条件保存起来
        List<QFilter> qFilters = e.getQFilters();
        // The saved filters are replaced on every setFilter call, and super is not called, so the
        // platform query is not given them here.
        rowQFilter.clear();
        rowQFilter.addAll(qFilters);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // The operation key selects the action; the set_acnt and show_detail branches cancel the
        // platform operation after opening their own page.
        if ("monitor_setting".equals(formOperate.getOperateKey())) {
            showFormPage("aqap_login_link_m_setting");
        } else if ("set_acnt".equals(formOperate.getOperateKey())) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(ENTITY_KEY_BANK_MONITOR_SETTING_ACNT_KEY,
                    false, 0, true);
            Map<String, Object> customParams = new HashMap<>(16);
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.getOpenStyle().setInlineStyleCss(style);
            listShowParameter.setCaption(ResManager.loadKDString("连接监控账号设置", "LinkMonitorConnect_0", "ebg-aqap-formplugin", new Object[0]));
            // closedCallBack does not check the callback key "test"; it acts on any return data
            // that is a ListSelectedRowCollection.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "test"));
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            // The first selected row's number is the bank login ID; it is cached for
            // closedCallBack and also handed to the picker as bankLoginID.
            getPageCache().put("bankLoginID", listSelectedRowCollection.get(0).getNumber());
            customParams.put("bankLoginID", listSelectedRowCollection.get(0).getNumber());
            listShowParameter.setCustomParams(customParams);
            this.getView().showForm(listShowParameter);
            args.setCancel(true);
        } else if ("show_detail".equals(formOperate.getOperateKey())) {
            Map<String, Object> customParams = new HashMap<>(16);
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            Date endDate = new Date();
            // The detail list receives a date range that ends now and starts at
            // DateUtil.preDay(now, 7).
            Date startDate = DateUtil.preDay(endDate, 7);
            customParams.put("trans_date_start", startDate);
            customParams.put("trans_date_end", endDate);
            customParams.put("bankLoginID", listSelectedRowCollection.get(0).getNumber());
            ShowPageUtil.showListPage("aqap_login_link_m_detail", customParams, this.getView());
            args.setCancel(true);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Return data that is not a selection collection is ignored, so nothing is saved or
        // refreshed.
        if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            for (ListSelectedRow row : selectCollections) {
                // delete removes every stored account of the login before each save, so with
                // several rows selected only the last row's account remains.
                delete(this.getPageCache().get("bankLoginID"));
                save(this.getPageCache().get("bankLoginID"), row.getNumber());
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("设置成功。", "LinkMonitorConnect_4", "ebg-aqap-formplugin", new Object[0]));
            // The refresh rebuilds the list so that the acnt column shows the newly stored
            // account.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Colours the state cell by comparing its localized text. The row index comes from id, which
     * getCollection sets to the record's position in the combined list.
     */
    public void packageData(PackageDataEvent evt) {
        Object obj = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        String status = rowData.getString("state");
        int seq = rowData.getInt("id");
        if ((obj instanceof ComboColumnDesc) && "state".equals(((ComboColumnDesc) obj).getKey())) {
            // The state column holds localized text, so the comparison uses the same resource keys
            // that getCollection used to fill it.
            if (ResManager.loadKDString("连接异常", "LinkMonitorConnect_2", "ebg-aqap-formplugin", new Object[0]).equalsIgnoreCase(status)) {
                //异常的设置为红色
                setListUnitStyle(seq, "#FB2323");
            } else if (ResManager.loadKDString("连接正常", "LinkMonitorConnect_3", "ebg-aqap-formplugin", new Object[0]).equalsIgnoreCase(status)) {
                //正常的设置为绿色
                setListUnitStyle(seq, "#1BA854");
            }
        }
    }


    /**
     * 设置列表控件样式
     *
     * @param row   行号
     * @param color 颜色
     */
    private void setListUnitStyle(int row, String color) {
        // Builds one foreground-colour style for the state field of the given row and applies it
        // to the billlistap list control.
        List<CellStyle> cellStyles = new ArrayList<>(16);
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey("state");
        cellStyle.setRow(row);
        cellStyle.setForeColor(color);
        cellStyles.add(cellStyle);
        BillList billList = (BillList) this.getView().getControl("billlistap");
        billList.setCellStyle(cellStyles);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        // 排除多租户的情况，只带出当前租户的银企互联数据
        String customID = RequestContext.get().getTenantId();
        IPageCache iPageCache = this.getPageCache();
        String dataCountCacheKey = "page_data_data_count_link";

        // Only enabled bank logins of the current tenant take part; logins without a check record
        // still get a row.
        List<BankLogin> bankLogins = bankLoginRepository.findAllByCustomerIDAndEnable(customID, "1");
        // 所有异常的连接信息
        List<LoginLinkCheckInfo> bad = new ArrayList<>(16);
        // 所有正常的连接信息
        List<LoginLinkCheckInfo> good = new ArrayList<>(16);
        // map键为银企互联编码，值为该银企互联的检测记录
        Map<String, List<LoginLinkCheckInfo>> map = bankLoginLinkCheckDetail.findLastState(customID);
        for (BankLogin b : bankLogins) {
            List<LoginLinkCheckInfo> details = map.get(b.getKey().getBankLoginId());
            // A missing or empty record list yields a synthetic notCheck record with the localized
            // "not checked" message, grouped with the normal ones.
            if (details == null || details.size() < 1) {
                // 无检测记录的银企互联标记为未检测
                LoginLinkCheckInfo notCheck = new LoginLinkCheckInfo();
                notCheck.setBankLoginID(b.getKey().getBankLoginId());
                notCheck.setBankVersionID(b.getBankVersionId());
                notCheck.setCustomID(b.getKey().getCustomId());
                notCheck.setMessage(ResManager.loadKDString("未检测", "LinkMonitorConnect_1", "ebg-aqap-formplugin", new Object[0]));
                notCheck.setStatus("notCheck");
                good.add(notCheck);
            } else {
                // Only the status "exception" counts as abnormal; every other status goes to the
                // normal group.
                if ("exception".equals(details.get(0).getStatus())) {
                    // 最近一次检测状态为连接异常
                    bad.add(details.get(0));
                } else {
                    // 最近一次检测状态为连接正常
                    good.add(details.get(0));
                }
            }
        }
        // 优先显示连接异常的银企互联
        List<LoginLinkCheckInfo> finalResult = new ArrayList<>(16);
        // The abnormal logins are added first so they lead the list; within each group the order
        // of bankLogins is kept.
        finalResult.addAll(bad);
        finalResult.addAll(good);
        args.setListDataProvider(new ListDataProvider() {
            public int getRealCount() {
                // 设置正确的总数，才会触发分页机制
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Every page request rebuilds and refilters the whole collection from finalResult
                // and only then takes the page slice.
                DynamicObjectCollection dObjectCollection = getCollection(finalResult);
                DynamicObjectCollection data = getStartToEnd(start, limit, dObjectCollection);
                getQueryResult().setCollection(data);
                // The total is the count after filtering, and it is cached for getRealCount so
                // that paging works.
                getQueryResult().setDataCount(dObjectCollection.size());
                iPageCache.put(dataCountCacheKey, dObjectCollection.size() + "");
                return data;
            }

            private DynamicObjectCollection getStartToEnd(int start, int limit, DynamicObjectCollection dObjectCollection) {
                // The page rows are appended to this unfiltered query result of the monitor
                // entity.
                DynamicObjectCollection data = QueryServiceHelper.query(ENTITY_KEY_BANK_MONITOR, selectFields, null);
                int end = start + limit;
                int size = dObjectCollection.size();
                // The end is clipped to the size, for example start 20, limit 20 and size 25 copy
                // indices 20 to 24.
                if (end > size) {
                    end = size;
                }
                for (int i = start; i < end; i++) {
                    DynamicObject dynamicObject = (DynamicObject) dObjectCollection.get(i);
                    data.add(dynamicObject);
                }
                return data;
            }

            private DynamicObjectCollection getCollection(List<LoginLinkCheckInfo> details) {
                // These six columns form the in-memory row layout; id is an integer and the other
                // columns are untyped.
                String[] fields = {"id", "number", "bank_loginid", "bank_name", "acnt", "state"};
                DataType[] datatype = {DataType.IntegerType, DataType.AnyType, DataType.AnyType, DataType.AnyType,
                        DataType.AnyType, DataType.AnyType};
                DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY_BANK_MONITOR, selectFields, null);
                if (CollectionUtil.isEmpty(details)) {
                    return dCollection;
                }
                infoService.getBankVersionInfoList();
                // Maps a bank login ID to its monitored account, so that the acnt column is null
                // for logins without a stored account.
                Map<String, String> linkCheckAcnt = loadLinkCheckAcnt();
                Collection<Object[]> coll = new ArrayList<>();
                for (int i = 0; i < details.size(); i++) {
                    LoginLinkCheckInfo d = details.get(i);
                    DynamicObject bankInfoByBankVersion = getBankInfoByBankVersion(d.getBankVersionID());
                    // A record whose bank version has no aqap_bank entry produces no row and is
                    // therefore left out of the list and of the total.
                    if (!Objects.isNull(bankInfoByBankVersion)) {
                        //名称统一使用国际化字段
                        OrmLocaleValue localeBankName = (OrmLocaleValue) bankInfoByBankVersion.get("name");
                        String bankName = localeBankName.getLocaleValue();
                        // The row uses the index i as id, the login ID as both number and
                        // bank_loginid, and the state text: "exception" maps to key
                        // LinkMonitorConnect_2, "normal" to LinkMonitorConnect_3, and anything
                        // else, notCheck included, to LinkMonitorConnect_1.
                        coll.add(new Object[]{i, d.getBankLoginID(), d.getBankLoginID(), bankName, linkCheckAcnt.get(d.getBankLoginID()), "exception".equals(d.getStatus()) ? ResManager.loadKDString("连接异常", "LinkMonitorConnect_2", "ebg-aqap-formplugin", new Object[0]) : "normal".equals(d.getStatus()) ? ResManager.loadKDString("连接正常", "LinkMonitorConnect_3", "ebg-aqap-formplugin", new Object[0]) : ResManager.loadKDString("未检测", "LinkMonitorConnect_1", "ebg-aqap-formplugin", new Object[0])});
                    }
                }
                RowMeta rowMeta = RowMetaFactory.createRowMeta(fields, datatype);
                CollectionInput inputs = new CollectionInput(rowMeta, coll);
                // The rows are loaded into an Algo data set so that the saved QFilters can be
                // applied as filter expressions.
                DataSet resultDataSet = Algo.create(this.getClass().getName()).createDataSet(inputs);
                for (QFilter qFilter : rowQFilter) {
                    // Each saved filter is applied in turn as its string form, so all of them must
                    // hold for a row to remain.
                    resultDataSet = resultDataSet.filter(qFilter.toString());
                }
                for (Row row : resultDataSet) {
                    // Each remaining row is copied into the base query collection, which becomes
                    // the full list that getStartToEnd cuts pages from.
                    DynamicObject data = dCollection.addNew();
                    data.set("id", row.get("id"));
                    data.set("number", row.get("number"));
                    data.set("bank_loginid", row.get("bank_loginid"));
                    data.set("bank_name", row.get("bank_name"));
                    data.set("acnt", row.get("acnt"));
                    data.set("state", row.get("state"));
                }
                return dCollection;
            }
        });
    }

    /**
     * 获取连接监控账号
     */
    Map<String, String> loadLinkCheckAcnt() {
        // Reads the query_account records under object_name monitor_link and maps object_id, the
        // bank login ID, to attr_value, the account. When a login has several records, the last
        // one loaded wins.
        QFilter filter = QFilter.of("attr_key=? and object_name=?", "query_account", "monitor_link");
        String PROPERTIES = "attr_key, attr_value, object_id";
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_KEY_OBJECT_PROPERTIES, PROPERTIES, filter.toArray());
        Map<String, String> linkCheckAcnt = new HashMap<>(16);
        for (DynamicObject d : dynamicObjects) {
            linkCheckAcnt.put(d.getString("object_id"), d.getString("attr_value"));
        }
        return linkCheckAcnt;
    }

    /**
     * 移除设置过的账号
     *
     * @param bankLoginID
     */
    void delete(String bankLoginID) {
        // Deletes the login's query_account records for the current tenant whatever their
        // object_name, which clears the way for save.
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, new QFilter[]{new QFilter("attr_key", "=", "query_account"), new QFilter("object_id", "=", bankLoginID), new QFilter("custom_id", "=", RequestContext.get().getTenantId())});
    }


    /**
     * 保存映射关系
     *
     * @param bankLoginID
     * @param acnt
     */
    OperationResult save(String bankLoginID, String acnt) {
        // Writes one record with the same attr_key and object_name that loadLinkCheckAcnt filters
        // on, tagged with the current tenant.
        String objectName = "monitor_link";
        String customID = RequestContext.get().getTenantId();
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", "query_account");
        //value为账号
        dataEntity.set("attr_value", acnt);
        dataEntity.set("object_id", bankLoginID);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        DynamicObject[] dataEntities = {dataEntity};
        return SaveServiceHelper.saveOperate(ENTITY_KEY_OBJECT_PROPERTIES, dataEntities, OperateOption.create());
    }

    public void showListPage(String entityKey) {
        // Opens the given entity in the standard bos_list form.
        this.showListPage(entityKey, "bos_list");
    }

    public void showListPage(String entityKey, String formId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        showParameter.setBillFormId(entityKey);
        // The list opens in a new main tab.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    public void showFormPage(String entityKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(entityKey);
        // The form opens as a modal dialog in edit status; beforeDoOperation uses this for the
        // monitor settings page.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }

    DynamicObject getBankInfoByBankVersion(String bankVersion) {
        // Finds the aqap_bank record whose number equals the bank version ID, read through the
        // cache; getCollection skips the record when this yields null.
        QFilter qFilter = QFilter.of("number=?", bankVersion);
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_KEY_BANK,
                "id, number, name, bank_name, status, enable,bank_type,mature,biz_type,type,note",
                qFilter.toArray());
    }

}
