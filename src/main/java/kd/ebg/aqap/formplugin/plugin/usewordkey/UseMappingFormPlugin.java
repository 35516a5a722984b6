/*
 * Backs the edit form of a bank-use keyword mapping: it fills fields from the chosen bank
 * interface, narrows the two lookup lists, stamps the tenant id on new records and checks each
 * save. On the "interface" field, a change copies the interface's use name into the form, and
 * opening its lookup filters by the group number already on the form. The save check reads five
 * fields from the data entity and the current tenant id, rejects empty values and duplicates
 * through UseKeyWordMappingRepository, then sets the status before the platform stores the record.
 * Closing the form never asks about unsaved changes.
 */
package kd.ebg.aqap.formplugin.plugin.usewordkey;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.entity.userwordkey.UseKeyWordMappingEntity;
import kd.ebg.aqap.common.model.repository.userwordkey.UseKeyWordMappingRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;

public class UseMappingFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, BeforeQuickAddNewListener {
    /**
     * 银行接口
     */
    private final static String FIELD_KEY_BANK_INTERFACE = "interface";
    /**
     * 用途关键字
     */
    private final static String FIELD_KEY_USE_KEY_WORD = "use_key_word";

    /**
     * Local field holding the bank use name; it is filled from the selected interface and must be
     * non-empty for a save to pass.
     */
    private final static String FIELD_KEY_BANK_USE_NAME = "usename";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only a change to the interface field is handled; the use name is read through the
        // reference path "interface.usename", so clearing the interface also resets the local use
        // name to whatever that path yields.
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(FIELD_KEY_BANK_INTERFACE, fieldKey)) {
            IDataModel model = getModel();
            model.setValue(FIELD_KEY_BANK_USE_NAME, model.getDataEntity().get(FIELD_KEY_BANK_INTERFACE + ".usename"));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Both lookup fields route their F7 events to this plugin's beforeF7Select; each control
        // is null-checked because a form layout may not contain it.
        super.registerListener(e);
        BasedataEdit bankLoginFieldEdit = (BasedataEdit) getView().getControl(FIELD_KEY_BANK_INTERFACE);
        if (bankLoginFieldEdit != null) {
            bankLoginFieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit useKeyWordFieldEdit = (BasedataEdit) getView().getControl(FIELD_KEY_USE_KEY_WORD);
        if (useKeyWordFieldEdit != null) {
            useKeyWordFieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_INTERFACE)) {
            IDataModel model = getModel();
            // The group number stands for the bank version; when it is set, the interface list is
            // limited to entries whose bank number matches it, and otherwise every interface is
            // offered.
            String bankVersion = (String) model.getDataEntity().get("group.number");
            if (StringUtils.isNotBlank(bankVersion)) {
                model.getDataEntityType().getName();
                QFilter qFilter = new QFilter("bank.number", "=", bankVersion);
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                // Each lookup this plugin handles calls setShowApproved(false) on its list,
                // whether or not a filter is applied.
                showParameter.setShowApproved(false);
                showParameter.getListFilterParameter().setFilter(qFilter);
            } else {
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
            }
        }
        if (StringUtils.equals(fieldKey, FIELD_KEY_USE_KEY_WORD)) {
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 填充custom_id
        getModel().setValue("custom_id", RequestContext.get().getTenantId());

    }

    @Override
    public void afterLoadData(EventObject e) {
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only the "save" operation is checked; any other operation key passes straight through to
        // the platform.
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            // The interface name and use keyword come from the referenced records
            // ("interface.interface", "use_key_word.use_keyword"), not from the lookup ids
            // themselves.
            String interfaceName = (String) this.getModel().getDataEntity().get(FIELD_KEY_BANK_INTERFACE + ".interface");
            String usename = (String)this.getModel().getDataEntity().get(FIELD_KEY_BANK_USE_NAME);
            String usekeyWord = (String) this.getModel().getDataEntity().get(FIELD_KEY_USE_KEY_WORD + ".use_keyword");
            String bankKeyWord = (String) this.getModel().getDataEntity().get("bank_key_word");
            String customId = RequestContext.get().getTenantId();
            String bankVersionId = (String) this.getModel().getDataEntity().get("group.number");
            // An id of 0 marks a record that has not been saved yet, and it selects which
            // uniqueness check and status rule apply below.
            Long id = (Long) this.getModel().getDataEntity().get("id");
            // Checks run in a fixed order (interface, use name, keyword, bank value, uniqueness),
            // and the first failure shows its tip, cancels the save and stops, so the user sees
            // one message at a time.
            if (StringUtils.isEmpty(interfaceName)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择银行接口。", "UseMappingFormPlugin_0",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if (StringUtils.isEmpty(usename)) {
                this.getView().showTipNotification(ResManager.loadKDString("银行用途名称不能为空。", "UseMappingFormPlugin_1",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if (StringUtils.isEmpty(usekeyWord)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择用途关键字。", "UseMappingFormPlugin_2",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if (StringUtils.isEmpty(bankKeyWord)) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写银行用途映射值。", "UseMappingFormPlugin_3",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //判断不能出现相同的数据
            UseKeyWordMappingRepository useKeyWordMappingRepository = (UseKeyWordMappingRepository) SpringContextUtil.getBean(UseKeyWordMappingRepository.class);
            // A new record is compared on keyword, tenant, bank version, bank value and interface
            // name; an existing record passes its own id as well.
            if (id.longValue() == 0l && !useKeyWordMappingRepository.isUnique(usekeyWord, customId, bankVersionId, bankKeyWord, interfaceName)) {
                this.getView().showTipNotification(ResManager.loadKDString("已存在相同的银行用途映射。", "UseMappingFormPlugin_4",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            if (id.longValue() != 0l && !useKeyWordMappingRepository.isUnique(usekeyWord, customId, bankVersionId, bankKeyWord, interfaceName, id.longValue())) {
                this.getView().showTipNotification(ResManager.loadKDString("已存在相同的银行用途映射。", "UseMappingFormPlugin_4",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //更新数据，首先判断该数据是否有状态
            if (id.longValue() != 0l) {
                // The stored copy is reloaded to read its status: a record that already has one
                // gets status "A" again, while one with an empty stored status keeps whatever the
                // form holds.
                UseKeyWordMappingEntity entity = (UseKeyWordMappingEntity) useKeyWordMappingRepository.findById(id);
                if (StringUtils.isNotEmpty(entity.getStatus())) {
                    this.getModel().getDataEntity().set("status", "A");
                }
            }
            // Every new record is saved with status "A".
            if (id.longValue() == 0l) {
                this.getModel().getDataEntity().set("status", "A");
            }
        }
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
    }

    @Override
    public void beforeClick(final BeforeClickEvent evt) {
        super.beforeClick(evt);
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Turning off the change check and clearing the dirty flag lets the form close without a
        // prompt about unsaved changes.
        e.setCheckDataChange(false);
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
    }
}
