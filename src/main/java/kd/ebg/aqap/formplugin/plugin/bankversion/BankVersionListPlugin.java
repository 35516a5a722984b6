/*
 * Drives the bank version list page: disabling versions, opening an external detail page for a
 * bank code, and jumping to the front-end login list. Each operation reads the selected rows from
 * the event arguments. The disable operation checks EbcBankLoginRepository before calling
 * EbcBankVersionRepository. The other two operations use only the last selected row's number or
 * primary key. The jump passes bankVersionId as a custom parameter, and the login list's setFilter
 * turns it into a group filter.
 */
package kd.ebg.aqap.formplugin.plugin.bankversion;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankVersionRepository;

import org.springframework.util.CollectionUtils;

/**
 * aqap_bank
 */
public class BankVersionListPlugin extends EbcAddBankListPlugin implements BeforeF7SelectListener {

    private static final String ENTITY_KEY_BANK = "aqap_bank";

    private static final String webUrl = "http://web20.vendor.example/eb_cloud_cnaps/bankdetail?bankCode=%s&productVersion=EBGCLOUD";

    private EbcBankLoginRepository ebcBankLoginRepository;

    private EbcBankVersionRepository ebcBankVersionRepository;


    /**
     * Repositories are resolved from the Spring context once, in the constructor.
     */
    public BankVersionListPlugin() {
        ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);

        ebcBankVersionRepository = SpringContextUtil.getBean(EbcBankVersionRepository.class);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

    }

    /**
     * Runs the parent's checks first, then branches on the operation key. The three if blocks are
     * independent, but a key can match only one of them.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (StringUtils.equals("disable_bank", operateKey)) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // Rows are handled one by one. A version that still has front-end login
                // configurations cancels the operation and is skipped, while the other selected
                // rows are still disabled.
                listSelectedRowCollection.forEach(selectedRow -> {
                    String bankVersion = selectedRow.getNumber();
                    boolean exits = ebcBankLoginRepository.exitsBankLoginByBankVersion(bankVersion);
                    if (exits) {
                        getView().showTipNotification(ResManager.loadKDString("当前银行已经关联银企连接通道配置，请删除之后再禁用。", "BankVersionListPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    // The list is refreshed after every disabled row, not once at the end.
                    ebcBankVersionRepository.disableByBankVersion(bankVersion);
                    //刷新银行版本列表界面
                    getView().invokeOperation("refresh");
                });
            }
        }

        if (StringUtils.equals("open_url", operateKey)) {
            // An AtomicReference lets the lambda assign a value. It starts as "", so with no
            // selection the template is filled with an empty bank code.
            AtomicReference<String> bankCode = new AtomicReference<>("");
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    bankCode.set(selectedRow.getNumber());
                });
            }

            // Each forEach call overwrites the reference, so with several rows selected only the
            // last row's number reaches the URL.
            String url = String.format(webUrl, bankCode.get());

            getView().openUrl(url);
        }
        if ("show_bank_login".equals(formOperate.getOperateKey())) {
            AtomicReference<Long> bankCode = new AtomicReference<>();
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    // The primary key is cast to Long to match what BankLoginListPlugin.setFilter
                    // reads. With several rows selected the last one wins, and with none the value
                    // stays null.
                    Long bankVersionId = (Long) selectedRow.getPrimaryKeyValue();
                    bankCode.set(bankVersionId);
                });
            }
            // A null bankVersionId is still stored, and the target page's setFilter then skips the
            // group filter.
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
            customParams.put("bankVersionId", bankCode.get());
            //跳转至前置机配置列表
            showListPage("aqap_bank_login", "aqap_bos_templatetree", customParams);
        }
    }


    /**
     * Unlike the form-based helper in BankLoginListPlugin, this one builds a ListShowParameter, so
     * the list's form (formId) and its bill entity (entityKey) are set separately. The custom
     * parameters are attached only when the map is non-empty.
     */
    public void showListPage(String entityKey, String formId, Map<String, Object> customParams) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        showParameter.setBillFormId(entityKey);
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }


}
