/*
 * Guards and extends the bank business configuration list. On new, it cancels the operation when
 * the tree focus is the "all" root or when a configuration already exists for the focused bank's
 * number. On delete it works in two phases. beforeDoOperation records the bank version and
 * business name for each selected primary key. afterDoOperation then uses that map to delete
 * matching aqap_object_properties rows, but only for keys the platform reports as successfully
 * deleted. The map is instance state shared by the two hooks and is cleared at the start and end
 * of each delete.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import com.alibaba.dubbo.common.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.service.info.InfoService;

public class BankBusinessConfigListPlugin extends EbcAddBankListPlugin implements ClickListener {

    /**
     * 交易类型属性对象实体
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";
    /**
     * 交易类型配置实体
     */
    private static final String ENTITY_KEY_BANK_BUSINESS = "aqap_bank_business";
    private static final String KEY_BANK = "aqap_bank";
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);
    /**
     * Maps a selected row's primary key to {bankVersion, businessName}. It is filled before a
     * delete and consumed after it, so related property rows are removed only for bank business
     * records that were actually deleted.
     */
    private Map<Object, String[]> pendingPropertyDeletes = new HashMap<>();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = this.getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String) focusNode.get("text");
            // The focused node's text is compared with the localized label for "all", which forces
            // a new record to be tied to a specific bank node.
            if (ResManager.loadKDString("全部", "BankBusinessConfigListPlugin_0", "ebg-aqap-formplugin").equalsIgnoreCase(text)) {
                getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            }
            // The focused node id is parsed as the aqap_bank primary key. That bank's number is
            // the bank version by which business configurations are grouped.
            String id = (String) focusNode.get("id");
            QFilter filter = QFilter.of("id = ?", Long.parseLong(id));
            DynamicObjectCollection datas = QueryServiceHelper.query(KEY_BANK, "number", filter.toArray());
            String bankVersion = (String) (datas.get(0)).get("number");

            // Only one business configuration is allowed per bank version. If any row already has
            // this group number, new is cancelled with a repeat tip.
            DynamicObjectCollection bankBusinessDatas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "id", new QFilter("group.number", "=", bankVersion).toArray());
            if (CollectionUtils.isNotEmpty(bankBusinessDatas)) {
                getView().showTipNotification(MultiLang.getAddNewRepeatTip());
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            // Cleared first so that entries from an earlier delete cannot carry into this one.
            pendingPropertyDeletes.clear();
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    Long bankBusinessId = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObjectCollection businessDatas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "group.number", new QFilter[]{new QFilter("id", "=", bankBusinessId)});
                    // The bank version comes from the record's group, and InfoService resolves the
                    // business name from it. Both values later become the object_id and
                    // object_name filters for the property delete.
                    String bankVersion = (String) (businessDatas.get(0)).get("group.number");
                    String businessName = infoService.getBusinessName(bankVersion);
                    pendingPropertyDeletes.put(selectedRow.getPrimaryKeyValue(), new String[]{bankVersion, businessName});
                });
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (StringUtils.equals("delete", args.getOperateKey())) {
            if (args.getOperationResult() != null && args.getOperationResult().getSuccessPkIds() != null) {
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                // Only keys reported as deleted are visited. A key with no recorded entry (info is
                // null) is skipped.
                for (Object pk : successPkIds) {
                    String[] info = pendingPropertyDeletes.get(pk);
                    if (info != null) {
                        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, new QFilter[]{
                                new QFilter("object_id", "=", info[0]), new QFilter("object_name", "=", info[1])
                        });
                    }
                }
            }
            // Cleared even when no result is present, so stale entries are never reused by a later
            // operation.
            pendingPropertyDeletes.clear();
        }
    }


}
