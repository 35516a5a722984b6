/*
 * Backs the list page of bank front-end login configurations, extending the shared add-bank list
 * plugin and reacting to list filtering and toolbar operations. The constructor looks up six
 * repositories and services from the Spring context, and the operation handlers use them to check,
 * disable or test the selected rows. setFilter narrows the list to enabled rows of the current
 * tenant. When the page was opened with a bankVersionId custom parameter, it also narrows the list
 * to that bank version once, as BankVersionListPlugin does for its show_bank_login operation.
 * Deletion is logical: the row's enable flag is set to "0" and its relations and certificate data
 * are removed.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRelRepository;

/**
 * 前置机配置
 */
public class BankLoginListPlugin extends EbcAddBankListPlugin implements BeforeF7SelectListener {

    private static final String ENTITY_KEY = "aqap_bank_login_config";

    private EbcBankAcntRepository ebcBankAcntRepository;

    private EbcBankLoginRepository ebcBankLoginRepository;

    private BankLoginConfigRepository bankLoginConfigRepository;

    private BankLoginConfigService bankLoginConfigService;

    private BankLoginRelRepository bankLoginRelRepository;

    private CertRepository certRepository;

    /**
     * Each dependency is fetched from the Spring context when the plugin is constructed, so every
     * plugin instance holds its own references and none are re-resolved per operation.
     */
    public BankLoginListPlugin() {
        ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);

        ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);

        bankLoginConfigRepository = SpringContextUtil.getBean(BankLoginConfigRepository.class);

        bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigService.class);

        bankLoginRelRepository = SpringContextUtil.getBean(BankLoginRelRepository.class);

        certRepository = SpringContextUtil.getBean(CertRepository.class);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    /**
     * Adds list filters after the parent's. The bank-version filter is a one-time default applied
     * on first load. The enable and tenant filters are added on every call.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String isFromBankList = (String) this.getView().getPageCache().get("isFromPage");
        // The bankVersionId default applies only when custom parameters exist, no filters have
        // been set yet, and the page cache does not already hold the "isFromBankList" marker.
        if (!CollectionUtils.isEmpty(paramMap) && e.getQFilters().size() == 0 && !Objects.equals(isFromBankList, "isFromBankList")) {
            Long bankVersionId = (Long) paramMap.get("bankVersionId");
            if (bankVersionId != null) {
                e.getQFilters().add(new QFilter("group", "=", bankVersionId));
                // Storing the marker in the page cache makes later setFilter calls on the same
                // page skip the group filter, so it is imposed only once.
                this.getView().getPageCache().put("isFromPage", "isFromBankList");
            }
        }
        // Added unconditionally, so logically deleted rows (enable "0") never appear and each
        // tenant sees only rows whose custom_id equals its tenant id.
        e.getQFilters().add(new QFilter("enable", "=", "1"));
        e.getQFilters().add(new QFilter("custom_id", "=", RequestContext.get().getTenantId()));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // A new record needs a bank node as its parent, so creation is cancelled while the focused
        // tree node's text matches the resource string BankLoginListPlugin_0 (compared ignoring
        // case).
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = (TreeView) getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String) focusNode.get("text");
            if (ResManager.loadKDString("全部", "BankLoginListPlugin_0", "ebg-aqap-formplugin", new Object[0]).equalsIgnoreCase(text)) {
                getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals("logic_delete", formOperate.getOperateKey())) {
            // Each selected row is handled on its own. A return inside the lambda only ends that
            // row, so later rows are still checked and deleted even after an earlier row cancelled
            // the operation.
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    String bankLogin = selectedRow.getNumber();
                    // The first guard: a front-end login still referenced by a bank account cannot
                    // be removed.
                    boolean exitsAcnt = ebcBankAcntRepository.exitsAcntByBankLogin(bankLogin);
                    if (exitsAcnt) {
                        getView().showTipNotification(MultiLang.getDeleteBankAcntTip(bankLogin));
                        args.setCancel(true);
                        return;
                    } else {
                        // The second guard: the row is blocked when a relation record names it as
                        // the master number, and the message names the exclusive number that
                        // points to it.
                        DynamicObject bankLoginRel = bankLoginRelRepository.findByMasterNumber(bankLogin);
                        if (bankLoginRel != null) {
                            String exclusive_number = bankLoginRel.getString("exclusive_number");
                            getView().showTipNotification(String.format(ResManager.loadKDString("删除前置机%s", "BankLoginListPlugin_9", "ebg-aqap-formplugin", new Object[0]), bankLogin) + String.format(ResManager.loadKDString("失败，当前前置机被专属前置机%s", "BankLoginListPlugin_10", "ebg-aqap-formplugin", new Object[0]), exclusive_number) + String.format(ResManager.loadKDString("所关联，请先到%s的前置机配置页【所属主前置机编号】选择其他主前置机，取消关联关系", "BankLoginListPlugin_11", "ebg-aqap-formplugin", new Object[0]), exclusive_number));
                            args.setCancel(true);
                            return;
                        }
                    }
                    DynamicObject dynamicObject = ebcBankLoginRepository.getBankLoginByBankLoginID(bankLogin);
                    // Only a row that is found and currently enabled is switched to "0" and saved.
                    // A missing row or an already disabled one produces the error notification and
                    // cancels the operation.
                    if (dynamicObject != null && "1".equalsIgnoreCase(dynamicObject.getString("enable"))) {
                        dynamicObject.set("enable", "0");
                        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

                        //删除关联关系及证书配置
                        bankLoginRelRepository.deleteByExclusiveNumber(bankLogin);
                        // Certificate data is removed by front-end login number and current tenant
                        // id, after the relation records in which this row is the exclusive side.
                        certRepository.delete(bankLogin, RequestContext.get().getTenantId());
                    } else {
                        getView().showErrorNotification(String.format(ResManager.loadKDString("删除前置机%s失败，当前数据不存在。", "BankLoginListPlugin_12", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                        args.setCancel(true);
                    }
                });
                // The list is refreshed once after all selected rows are processed, whether or not
                // any of them was cancelled.
                getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals("test_telnet", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // The tenant id is read once, outside the loop, and is used in each of the ip and
                // exchangePort config lookups.
                String customID = RequestContext.get().getTenantId();
                listSelectedRowCollection.forEach(selectedRow -> {
                    String bankLogin = selectedRow.getNumber();
                    DynamicObject ip = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "ip");
                    DynamicObject port = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "exchangePort");
                    // Numbers containing "EBG_SIM" report success without any network check, even
                    // though the ip and port lookups above have already run.
                    if (bankLogin.contains("EBG_SIM")) {
                        getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。", "BankLoginListPlugin_14", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                        return;
                    }
                    // A missing ip record and a blank ip value lead to the same tip, and the row
                    // is skipped.
                    if (ip == null || StringUtil.isNullOrEmpty(ip.getString("bank_config_value"))) {
                        getView().showTipNotification(String.format(ResManager.loadKDString("测试连接失败，%s未配置IP。", "BankLoginListPlugin_13", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                        return;
                    }
                    // A blank or missing exchangePort produces the "not supported" tip rather than
                    // a failure message.
                    if (port == null || StringUtil.isNullOrEmpty(port.getString("bank_config_value"))) {
                        getView().showTipNotification(MultiLang.getNotSupportTestTip());
                        return;
                    }
                    // checkConnection receives the ip string and the port read as an int from the
                    // same bank_config_value column. Its boolean result picks the success or the
                    // link-error message.
                    if (bankLoginConfigService.checkConnection(ip.getString("bank_config_value"), port.getInt("bank_config_value"))) {
                        getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。", "BankLoginListPlugin_14", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                    } else {
                        getView().showTipNotification(MultiLang.getCheckLinkErrorTip(bankLogin));
                    }
                });
            }
        } else if (StringUtils.equals("open_same_banktab", formOperate.getOperateKey())) {
            TreeView treeView = (TreeView) getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String) focusNode.get("text");
            // This check uses a case-sensitive equals, unlike the "new" branch above. The focused
            // node's id is then passed on as bankVersionId.
            if (ResManager.loadKDString("全部", "BankLoginListPlugin_0", "ebg-aqap-formplugin", new Object[0]).equals(text)) {
                getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true/*是否取消本次操作*/);
                return;
            }
            // The map is created with an expected size of 16, and only one entry is put into it.
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
            customParams.put("bankVersionId", focusNode.get("id"));
            //跳转至综合信息-同行户名列表
            showListPage("aqap_bank_same_word_bill", customParams);
        }
    }


    /**
     * Opens formId as a new main tab. Custom parameters are attached only when the map is
     * non-empty, so a null or empty map opens the form without any.
     */
    public void showListPage(String formId, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }


}
