/*
 * Customizes the new-format log list on top of the bank list plugin. When the list is opened with
 * custom parameters, filterContainerInit seeds the bank version and date filters. setFilter then
 * narrows the list to one bank batch sequence number and records in the page cache key
 * isFromPayment whether that narrowing still applies. beforeDoOperation turns the donothing
 * operation into opening the selected log's detail form in a new tab.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.plugin.util.InitComboItemUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.framework.frame.BusinessTypeUtil;

public class BanknewLogPlugin extends EbcAddBankListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> eQFilters = e.getQFilters();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Page cache state: null before the first filter, isFromPayment while the batch filter
        // applies, Pass once the filters move away from the passed parameters; the value read here
        // is the state before this call.
        String isFromPayment = getView().getPageCache().get("isFromPayment");
        QFilter bankVersionFilter = eQFilters.stream().
                filter(q -> "bd_bank_version.id".equalsIgnoreCase(q.getProperty())).
                findFirst().orElse(null);
        QFilter bizNameFilter = eQFilters.stream().
                filter(q -> "bd_biz_name.id".equalsIgnoreCase(q.getProperty())).
                findFirst().orElse(null);
        // Example: opened with bank_id 123 and a batch sequence id, the first call adds the batch
        // filter and sets isFromPayment; if a bank version 456 is then picked, 456 differs from
        // 123, the state becomes Pass and the batch filter is no longer added.
        if (Objects.equals(isFromPayment,"isFromPayment")) {
            if (Objects.nonNull(bankVersionFilter)) {
                if (Objects.isNull(paramMap.get("bank_id"))) {
                    getView().getPageCache().put("isFromPayment", "Pass");
                } else {
                    String bankID = (String)paramMap.get("bank_id");
                    // The filter value must be a Long and bank_id a numeric string; parsing lets
                    // them be compared as ids.
                    long fv = (Long)bankVersionFilter.getValue();
                    if (fv != Long.parseLong(bankID)) {
                        getView().getPageCache().put("isFromPayment", "Pass");
                    }
                }
            } else if (Objects.nonNull(paramMap.get("bank_id")) || Objects.nonNull(bizNameFilter)) {
                getView().getPageCache().put("isFromPayment", "Pass");
            }
        }
        // The batch filter is added on the first call (state null) and on later calls only while
        // the freshly read state is still isFromPayment; once it is Pass, nothing in this class
        // sets it back.
        if (!CollectionUtils.isEmpty(paramMap) && paramMap.get("bank_batch_seq_id") != null && (isFromPayment == null || Objects.equals(getView().getPageCache().get("isFromPayment"), "isFromPayment"))) {
            Object seqID = paramMap.get("bank_batch_seq_id");
            if (seqID != null) {
                e.getQFilters().add(new QFilter("logger_detail_no", "=", seqID));
                getView().getPageCache().put("isFromPayment", "isFromPayment");
            }

        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        Iterator filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();

        while (filterColumns.hasNext()) {
            FilterColumn filterColumn = (FilterColumn) filterColumns.next();
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            // The bank version column's existing combo items are cleared and replaced with the
            // list from InitComboItemUtil, and a passed bank_id becomes its default.
            if ("bd_bank_version.name".equalsIgnoreCase(fieldName)) {
                List<ComboItem> bankItems = (new InitComboItemUtil()).initBankVersionList();
                List<ComboItem> currencyItems = commonFilterColumn.getComboItems();
                currencyItems.clear();
                commonFilterColumn.setComboItems(bankItems);
                if (!CollectionUtils.isEmpty(paramMap)) {
                    if (Objects.nonNull(paramMap.get("bank_id"))) {
                        commonFilterColumn.setDefaultValue((String)paramMap.get("bank_id"));
                    }
                }
            }
            else if (!CollectionUtils.isEmpty(paramMap)) {
                // The date filter defaults to a two-item range [trans_date_start, trans_date_end],
                // set only when a start is passed; the end may be null.
                if ("dt_query".equalsIgnoreCase(fieldName)) {
                    if (Objects.nonNull(paramMap.get("trans_date_start"))) {
                        List<Object> l = new ArrayList<>(2);
                        l.add(paramMap.get("trans_date_start"));
                        l.add(paramMap.get("trans_date_end"));
                        commonFilterColumn.setDefaultValues(l);
                    }
                }
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Map<String, Object> params = new HashMap<>(16);
        FormOperate formOperate = (FormOperate)args.getSource();
        String bizName = null;
        if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
            ListSelectedRowCollection rowCollections = args.getListSelectedData();
            // With several selected rows, the last one supplies log_id and bizName.
            for (ListSelectedRow row : rowCollections) {
                params.put("log_id", row.getPrimaryKeyValue());
                QFilter filter = QFilter.of("id=?", row.getPrimaryKeyValue());
                // Only id and biz_name are loaded, and biz_name decides which detail form opens.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_new_log", "id,biz_name", filter.toArray());
                bizName = dynamicObject.getString("biz_name");
            }
            // Cancelling stops the default operation, so donothing only opens the detail form.
            args.setCancel(true);
            FormShowParameter showParameter = new FormShowParameter();
            // Business names that BusinessTypeUtil reports as multi-page open the batch detail
            // form; an empty name falls back to the single detail form.
            if (StringUtils.isNotEmpty(bizName) && BusinessTypeUtil.INSTANCE.isMuilPage(bizName)) {
                //批量查询
                showParameter.setFormId("aqap_log_detail_query");
            } else {
                showParameter.setFormId("aqap_log_detail");
            }
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParams(params);
            getView().showForm(showParameter);
        }
    }
}
