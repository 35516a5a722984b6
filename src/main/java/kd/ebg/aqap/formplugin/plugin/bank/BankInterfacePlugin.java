/*
 * Form plugin for a bank interface record that keeps its number, visible buttons and
 * implementation class name consistent. On binding it fills an empty number from the referenced
 * group's number plus a generated id, and shows the save, submit, audit and check buttons only for
 * tenants in EBSITListPlugin.TENANT_LIST. Saving is cancelled with a tip unless the class_name
 * field names a class that can be loaded. The check button loads that class and branches on its
 * package prefix. For kd.ebg.aqap classes it instantiates the class as an IBankServiceDesc and
 * copies its description and code into the name and bank_code fields.
 */
package kd.ebg.aqap.formplugin.plugin.bank;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.ebg.aqap.formplugin.plugin.common.EBSITListPlugin;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public class BankInterfacePlugin extends AbstractFormPlugin implements ClickListener {


    @Override
    public void afterBindData(EventObject e) {
        // Runs before the visibility step, so a new record gets its number as soon as data is
        // bound.
        updateNumber();
        String tenantID = RequestContext.get().getTenantId();
        /*  仅指定租户显示保存、提交、审核和检测按钮  */
        boolean isHide = EBSITListPlugin.TENANT_LIST.contains(tenantID);
        getView().setVisible(isHide, "bar_save", "bar_submit", "bar_audit", "check");
    }

    @Override
    public void registerListener(EventObject e) {
        Button btn = this.getControl("check");
        // This plugin is the listener, so click runs when the check button is pressed; no other
        // control is registered here.
        btn.addClickListener(this);
    }

    private void updateNumber() {
        // The number is filled only when it is null or empty, so re-binding a record that already
        // has a number keeps it.
        if (StringUtils.isEmpty((String) getModel().getValue("number"))) {
            BasedataEdit basedataEdit = this.getControl("group");
            String bankVersion = (String) basedataEdit.getModel().getDataEntity().getString("group.number");
            // Builds the number from the group number and a generated id, e.g. group number G1 and
            // id 123 give G1_123.
            String number = bankVersion + "_" + ID.genStringId();
            getModel().setValue("number", number);
            // updateView pushes the value set on the model out to the client control.
            getView().updateView("number");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the save operation is checked; every other operation passes through unchanged.
        if ("save".equalsIgnoreCase(operateKey)) {
            String className = (String) getModel().getValue("class_name");
            try {
                // The loaded class is discarded; the call serves as an existence check, and
                // Class.forName also runs the class's static initialisers.
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("%s不存在，请检查【接口实现类名】参数值", "BankInterfacePlugin_6", "ebg-aqap-formplugin"), className));
                this.getView().showTipNotification(localeString.getLocaleValue());
                // Cancelling stops the save, so a record whose class name cannot be loaded is not
                // stored.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject event) {
        /*检测是合法类*/
        String className = (String) getModel().getValue("class_name");
        try {
            Class<?> bankServiceDesc = Class.forName(className);
            // The package prefix decides the branch. Only aqap classes go on to the interface
            // check; receipt and note classes get a notice instead.
            if (className.startsWith("kd.ebg.aqap")) {
                check4AQAP(bankServiceDesc);
                return;
            } else if (className.startsWith("kd.ebg.receipt")) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("回单应用的类暂不支持检测", "BankInterfacePlugin_1", "ebg-aqap-formplugin")).getLocaleValue());
            } else if (className.startsWith("kd.ebg.note")) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("电票应用的类暂不支持检测", "BankInterfacePlugin_2", "ebg-aqap-formplugin")).getLocaleValue());
            } else {
                // Any other loadable class is reported as wrong input for this application.
                LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("%s输入有误，不属于银企云应用", "BankInterfacePlugin_7", "ebg-aqap-formplugin"), className));
                this.getView().showTipNotification(localeString.getLocaleValue());
                return;
            }
        } catch (ClassNotFoundException e) {
            LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("%s不存在，请检查【接口实现类名】参数值", "BankInterfacePlugin_6", "ebg-aqap-formplugin"), className));
            this.getView().showTipNotification(localeString.getLocaleValue());
            return;
        }
    }

    //检测aqap应用的业务接口实现类
    private void check4AQAP(Class<?> bankServiceDesc) {
        try {
            // newInstance needs an accessible no-argument constructor. The cast throws
            // ClassCastException when the class does not implement IBankServiceDesc.
            IBankServiceDesc iBankServiceDesc = (IBankServiceDesc) bankServiceDesc.newInstance();
            String bankCode = iBankServiceDesc.getBizCode();
            String name = iBankServiceDesc.getBizDesc();
            // The fields are updated before the success notice appears, so the form already shows
            // the detected values.
            updateView(name, bankCode);
            this.getView().showSuccessNotification(new LocaleString(ResManager.loadKDString("检测通过", "BankInterfacePlugin_4", "ebg-aqap-formplugin")).getLocaleValue());
        } catch (IllegalAccessException | InstantiationException instanceEx) {
            // 无法创建实例时不做提示
        } catch (ClassCastException cast) {
            // Reached when the class loads and instantiates but does not implement
            // IBankServiceDesc.
            this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("当前类不是标准业务接口实现类",
                    "BankInterfacePlugin_5", "ebg-aqap-formplugin")).getLocaleValue());
        }
    }

    private void updateView(String name, String bankCode) {
        // Each field is written only when StringUtil.isNotNil accepts the value, so a blank
        // description or code leaves that field's current content in place.
        if (StringUtil.isNotNil(name)) {
            this.getModel().setValue("name", name);
            this.getView().updateView("name");
        }
        if (StringUtil.isNotNil(bankCode)) {
            this.getModel().setValue("bank_code", bankCode);
            this.getView().updateView("bank_code");
        }
    }


}
