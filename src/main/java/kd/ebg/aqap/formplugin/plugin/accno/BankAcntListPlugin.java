/*
 * Manages the bank account list: it narrows the list to a bank version passed in the form's custom
 * parameters, focuses that version's tree node, and hides disabled accounts. It also vets list
 * operations before they run and removes an account's property and certificate records once a
 * delete succeeds. The page cache flag "isFirstInit" is shared by beforeCreateListDataProvider,
 * which sets it, and filterContainerInit, which acts only while it is unset. So the tree focus
 * happens only when the filter container is initialised before the data provider is first created.
 * Logical deletion blocks accounts that still have in-transit business, then sets their enable
 * field to 0, which the list filter then excludes.
 */
package kd.ebg.aqap.formplugin.plugin.accno;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.service.info.InfoService;
import kd.ebg.egf.common.constant.CertType;

import org.springframework.util.CollectionUtils;

public class BankAcntListPlugin extends EbcAddBankListPlugin {

    /**
     * Entity holding per-account properties, deleted in afterDoOperation by account number and
     * business name.
     */
    private final static String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    /**
     * Certificate entity whose account-type certificates are deleted along with the account.
     */
    private final static String ENTITY_KEY_CER = "aqap_bd_cert";

    /**
     * Both beans come from the Spring context when the plugin is constructed; infoService supplies
     * the object_name used when deleting properties.
     */
    private InfoService infoService = (InfoService) SpringContextUtil.getBean(InfoService.class);
    /**
     * Used by logical delete to load an account record by its number.
     */
    private EbcBankAcntRepository ebcBankAcntRepository = (EbcBankAcntRepository) SpringContextUtil.getBean(EbcBankAcntRepository.class);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // The flag makes the bank-version filter apply only to the first data provider. Later
        // refreshes or tree clicks are not forced back to the passed version.
        if (this.getPageCache().get("isFirstInit") == null && !CollectionUtils.isEmpty(paramMap) && paramMap.get("bank_version_id") != null) {
            this.getPageCache().put("isFirstInit", "false");
            // String.valueOf then parseLong accepts a Long or a numeric String, for example 123L
            // gives "123" and then 123. Non-numeric text throws NumberFormatException.
            long groudId = Long.parseLong(String.valueOf(paramMap.get("bank_version_id")));
            ((BillList) args.getSource()).getQueryFilterParameter().getQFilters().add(new QFilter("group", QCP.equals, groudId));
        }
        // The group filter is added before calling super, so the base class builds its provider
        // with it.
        super.beforeCreateListDataProvider(args);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Skipped once beforeCreateListDataProvider has stored the flag.
        if (!CollectionUtils.isEmpty(paramMap) && this.getPageCache().get("isFirstInit") == null) {
            TreeView tree = this.getControl("treeview");
            if (tree != null) {
                // Only the root's direct children are searched, so a version nested deeper in the
                // tree is never focused.
                List<TreeNode> treeNodes = ((TreeListView) ((ListView) tree.getView()).getTreeListView()).getRoot().getChildren();
                if (!CollectionUtils.isEmpty(treeNodes) && paramMap.get("bank_version_id") != null) {
                    for (TreeNode treeNode : treeNodes) {
                        // Object.equals compares the parameter with the node id, so their types
                        // must match. The first match is focused and the loop stops.
                        if (paramMap.get("bank_version_id").equals(treeNode.getId())) {
                            tree.focusNode(treeNode);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * 已删除账号排除
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {

        super.setFilter(e);
        // Added after super so the base filters stay. Accounts whose enable is not "1", such as
        // those logically deleted below, drop out of the list.
        e.getQFilters().add(new QFilter("enable", QCP.equals, "1"));

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = ((FormOperate) args.getSource());
        // The selection count feeds the single-row checks for view and modify; zero rows passes
        // both.
        int selectedRows = formOperate.getListSelectedData().size();
        if (StringUtils.equals("view", formOperate.getOperateKey())) {
            if (selectedRows > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("不支持批量查看，请重新选择数据", "BankAcntListPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = this.getControl("treeview");
            // The focused tree node decides the bank for a new account.
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String) focusNode.get("text");
            // The focused node's text is compared with the localized "全部" label, so a new account
            // is refused until a specific bank node is chosen.
            if (ResManager.loadKDString("全部", "BankAcntListPlugin_1", "ebg-aqap-formplugin", new Object[0]).equals(text)) {
                this.getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            // 账号属性及证书在delete单据成功后删除，见afterDoOperation

        } else if (StringUtils.equals("logic_delete", formOperate.getOperateKey())) {
            // Logical delete does not cancel the operation itself. It disables each account before
            // the operation continues.
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // 检查该账号是否存在在途业务
                if (!checkExitsBusiness(listSelectedRowCollection)) {
                    args.setCancel(true);
                    return;
                }
                // Each account is loaded by number and saved separately with enable 0. Numbers the
                // repository cannot find are skipped silently.
                listSelectedRowCollection.forEach(selectedRow -> {
                    String acnt = selectedRow.getNumber();
                    DynamicObject dynamicObject = ebcBankAcntRepository.getAcntByAccno(acnt);
                    if (dynamicObject != null) {
                        dynamicObject.set("enable", 0);
                        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    }
                });
                // Refresh reloads the list, so the now-disabled rows disappear through the enable
                // filter.
                this.getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals("modify", formOperate.getOperateKey())) {
            if (selectedRows > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("不支持批量修改，请重新选择数据。", "BankAcntListPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only the physical delete operation triggers the cleanup.
        if (!StringUtils.equals("delete", args.getOperateKey())) {
            return;
        }
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result leaves properties and certificates in place for accounts that
        // were not deleted.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        // delete单据时同时删除账号属性及证书
        ListSelectedRowCollection listSelectedRowCollection = ((FormOperate) args.getSource()).getListSelectedData();
        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
            listSelectedRowCollection.forEach(selectedRow -> {
                String acnt = selectedRow.getNumber();

                // Properties are matched on both account number and the business name from
                // infoService.
                QFilter[] filters = {
                        new QFilter("object_id", QCP.equals, acnt),
                        new QFilter("object_name", QCP.equals, infoService.getBusinessName())
                };
                DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, filters);

                // Only certificates of the account type are removed; other certificate types for
                // the same account remain.
                QFilter[] cerFilters = {
                        new QFilter("acnt_no", QCP.equals, acnt),
                        new QFilter("type", QCP.equals, CertType.ACNT_CER.getType())
                };
                DeleteServiceHelper.delete(ENTITY_KEY_CER, cerFilters);
            });
        }
    }

    /**
     * 账号在途业务检查
     * @param listSelectedRowCollection
     * @return
     */
    public boolean checkExitsBusiness(ListSelectedRowCollection listSelectedRowCollection) {
        // For each selected account, four entities are checked in order: payment, financing,
        // fixed/current transfer and balance reconciliation. The first hit shows a message naming
        // the account and returns false, so later accounts are not checked. An empty selection
        // returns true.
        for (ListSelectedRow selectedRow : listSelectedRowCollection) {
            String acc_no = selectedRow.getNumber();
            boolean flag = false;
            // Payment rows with status_id 12 or 13 do not count as in transit.
            flag = QueryServiceHelper.exists("aqap_bd_paymentinfo", QFilter.of("acc_no=? and status_id!=12 and status_id!=13", acc_no).toArray());
            if (flag) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("账号%s存在在途付款业务，不允许删除。", "BankAcntListPlugin_3", "ebg-aqap-formplugin", new Object[0]), acc_no));
                return false;
            }
            // Financing compares status as text '12'/'13', unlike the numeric status_id above.
            flag = QueryServiceHelper.exists("aqap_bd_financing", QFilter.of("acc_no=? and status!='12' and status!='13'", acc_no).toArray());
            if (flag) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("账号%s存在在途理财业务，不允许删除。", "BankAcntListPlugin_4", "ebg-aqap-formplugin", new Object[0]), acc_no));
                return false;
            }
            // Transfer records hold the account in cur_acc, not acc_no.
            flag = QueryServiceHelper.exists("bank_cafinfo", QFilter.of("cur_acc=? and status!='12' and status!='13'", acc_no).toArray());
            if (flag) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("账号%s存在在途定活互转业务，不允许删除。", "BankAcntListPlugin_5", "ebg-aqap-formplugin", new Object[0]), acc_no));
                return false;
            }
            // For balance reconciliation the excluded statuses are 12 and 14.
            flag = QueryServiceHelper.exists("aqap_balance_rec_detail", QFilter.of("acc_no=? and status_id!=12 and status_id!=14", acc_no).toArray());
            if (flag) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("账号%s存在在途余额对账业务，不允许删除。", "BankAcntListPlugin_6", "ebg-aqap-formplugin", new Object[0]), acc_no));
                return false;
            }
        }
        return true;
    }

}
