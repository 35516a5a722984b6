/*
 * Drives a tree list of bank versions and lets the user enable more from a popup. The tree query
 * is ordered when the tree toolbar initialises. The add_bank operation opens the aqap_bank_list
 * list in a 1000 by 600 popup. When a child form closes with selected rows, closedCallBack matches
 * each row number against existing aqap_bank records, enables those not yet enabled with status C,
 * adds them under the tree root and refreshes the view.
 */
package kd.ebg.aqap.formplugin.plugin.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.StyleCss;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.aqap.formplugin.service.info.InfoService;

public class EbcAddBankListPlugin extends AbstractTreeListPlugin {
    private static final String ENTITY_KEY_BANK = "aqap_bank";
    private static final String ENTITY_KEY_BANK_LIST = "aqap_bank_list";
    /**
     * Fetched from the Spring context when the plugin is constructed; only getBankNameMap uses it.
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);


    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        initTreeListModel();
    }

    /**
     * Puts an order clause into the tree model's query parameters so nodes sort by sort_num
     * ascending, ties broken by number ascending.
     */
    public void initTreeListModel() {
        TreeListModel model = (TreeListModel) getTreeListView().getTreeModel();
        model.getQueryParas().put("order", "sort_num asc, number asc");
    }


    private void refreshTreeView() {
        TreeView tree = (TreeView) this.getView().getControl("treeview");
        if (tree != null) {
            ListView listView = (ListView) tree.getView();
            listView.refresh();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // Only add_bank opens the popup; every other operation passes through unchanged, and
        // add_bank itself is not cancelled here.
        if (StringUtils.equals("add_bank",formOperate.getOperateKey())){
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(ENTITY_KEY_BANK_LIST, true, 0, true);
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            listShowParameter.getOpenStyle().setInlineStyleCss(style);
            listShowParameter.setCaption(ResManager.loadKDString("银行启用", "EbcAddBankListPlugin_0", "ebg-aqap-formplugin", new Object[0]));
            // closedCallBack does not check this action id, so any child form that closes with a
            // ListSelectedRowCollection is handled the same way.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "test"));
            this.getView().showForm(listShowParameter);
        }
    }


    /**
     * 弹框关闭后的回传
     * @param closedCallBackEvent：属于回传的返回集合，里面包含了视图的数据
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        TreeView tree = (TreeView) this.getView().getControl("treeview");
        TreeNode rootNode = null;
        // Any failure while resolving the root leaves rootNode null; records are still enabled and
        // the view refreshed, but no nodes are added or updated.
        try {
            rootNode = ((TreeListView)((ListView)tree.getView()).getTreeListView()).getRoot();
        } catch (Exception e) {
        }
        // Any other return data, including null, skips all updates and the notification.
        if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection selectCollections =(ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // Both lookups are loaded once per callback: existing records keyed by number, and
            // bank names keyed by bank version ID.
            Map<String, DynamicObject> map = getAvailableBankVersionMap();
            Map<String, String> bankNameMap = getBankNameMap();
            for (ListSelectedRow row : selectCollections ) {
                String number = row.getNumber();
                String name = row.getName();
                String bankName = bankNameMap.get(number);
                DynamicObject bankVersionData = map.get(number);
                // A selected number with no existing aqap_bank record is skipped; no new record is
                // created here.
                if (bankVersionData != null) {
                    String enable = "1";
                    String status = "C";
                    // A record is rewritten unless it already has enable "1" and status "C":
                    // enable "0" with status "C" is updated and gets a tree node, while "1" with
                    // "C" is left alone and gets none.
                    if (!enable.equals(bankVersionData.get("enable")) || !status.equals(bankVersionData.get("status"))) {
                        update(bankVersionData, number, name, bankName);
                        if ( rootNode != null ) {
                            rootNode.addChild(new TreeNode(rootNode.getId(), bankVersionData.getString("id"), name));
                        }
                    }
                }
            }
            // Shown whenever a selection came back, even when every row was skipped.
            getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "EbcAddBankListPlugin_1", "ebg-aqap-formplugin", new Object[0]));
            if ( rootNode != null ) {
                tree.updateNode(rootNode);
            }
            refreshTreeView();
            this.getView().invokeOperation("refresh");
        }

    }


    DynamicObject[] getBankVersionDatas() {
        QFilter filter = QFilter.of("id > ?", 0);
        return BusinessDataServiceHelper.load(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable", filter.toArray());
    }

    /**
     * Indexes records by number; if two share a number the later one in load order wins, and a
     * null or empty load yields an empty map.
     */
    Map<String, DynamicObject> getAvailableBankVersionMap() {
        DynamicObject[] bankVersionDatas = getBankVersionDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (bankVersionDatas != null && bankVersionDatas.length > 0) {
            for(DynamicObject bankVersionData : bankVersionDatas) {
                map.put((String) bankVersionData.get("number"), bankVersionData);
            }
        }
        return map;
    }

    /**
     * Maps each bank version ID to its bank name; a repeated ID keeps the last name seen.
     */
    Map<String, String> getBankNameMap() {
        Map<String, String> map = new HashMap<>(16);
        List<BankVersionInfo> bankVersionInfos = infoService.getBankVersionInfoList();
        bankVersionInfos.stream().forEach(bankVersionInfo -> map.put(bankVersionInfo.getBankVersionID(), bankVersionInfo.getBankName()));
        return map;
    }

    /**
     * Creates a new aqap_bank record already enabled with status C and persists it with
     * saveOperate.
     */
    void save(String number, String name, String bankName) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BANK);
        dataEntity.set("status", "C");
        dataEntity.set("enable", "1");
        dataEntity.set("number", number);
        dataEntity.set("name", name);
        dataEntity.set("bank_name", bankName);
        SaveServiceHelper.saveOperate(ENTITY_KEY_BANK, new DynamicObject[] {dataEntity}, OperateOption.create());
    }

    /**
     * Only number, status C and enable 1 are set on the loaded record, which is then stored with a
     * direct save of its entity type.
     */
    void update(DynamicObject bankVersionData, String number, String name, String bankName) {
        bankVersionData.set("number", number);
        bankVersionData.set("status", "C");
        bankVersionData.set("enable", "1");
        SaveServiceHelper.save(bankVersionData.getDataEntityType(), new DynamicObject[]{bankVersionData});
    }



}
