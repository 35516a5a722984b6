/*
 * A pop-up form for editing a single payment rule value. On creation it hides all five input
 * fields, then shows only the one that matches the "key" custom parameter and fills it with the
 * "value" parameter. On OK it reads that same field and hands it to the parent view, then closes.
 * Keys match case-insensitively, USE_CN and EXPLANATION share the "use" field, and every other key
 * falls to "other". Both methods must branch the same way so that the field read on OK is the one
 * that was filled.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PayRuleValuePlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void registerListener(EventObject e) {
        // Only the OK button is wired here, so click still checks the source key before acting.
        Button btnOK = (Button) this.getControl("btnok");
        btnOK.addClickListener(this);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        if ("btnok".equalsIgnoreCase(control.getKey())) {

            // The key is read again from the show parameters rather than stored, so it always
            // matches what afterCreateNewData used.
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String key = (String) formShowParameter.getCustomParam("key");
            Object value = null;

            if (PayRuleEnum.SUB_BIZ_TYPE.getName().equalsIgnoreCase(key)) {
                value = this.getModel().getValue("sub_biz_type");

            } else if (PayRuleEnum.CURRENCY.getName().equalsIgnoreCase(key)) {
                // Currency is a basedata field, so its number is returned instead of the object;
                // afterCreateNewData restores it by that number through setItemByNumber.
                DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue("currency");
                value = dynamicObject == null ? null : dynamicObject.getString("number");

            } else if (PayRuleEnum.AMOUNT.getName().equalsIgnoreCase(key)) {
                value = this.getModel().getValue("amount");

            } else if (PayRuleEnum.USE_CN.getName().equalsIgnoreCase(key)
                    || PayRuleEnum.EXPLANATION.getName().equalsIgnoreCase(key)) {
                value = this.getModel().getValue("use");

            } else {
                value = this.getModel().getValue("other");
            }

            // With no value, a tip is shown and the form stays open without returning anything to
            // the parent.
            if (value == null) {
                this.getView().showTipNotification(ResManager.loadKDString("当前配置参数值为空",
                        "PayRuleValuePlugin_0", "ebg-aqap-formplugin", new Object[0]));
                return;
            }

            this.getView().returnDataToParent(value);
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // Every input is hidden first so that exactly one becomes visible below.
        this.getView().setVisible(Boolean.FALSE, new String[]{"sub_biz_type"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"currency"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"other"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"amount"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"use"});


        String key = (String) formShowParameter.getCustomParam("key");
        // The value arrives as a String even for amount and currency, so each branch converts it
        // through the model or control.
        String value = (String) formShowParameter.getCustomParam("value");

        if (PayRuleEnum.SUB_BIZ_TYPE.getName().equalsIgnoreCase(key)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"sub_biz_type"});
            this.getModel().setValue("sub_biz_type", value);

        } else if (PayRuleEnum.CURRENCY.getName().equalsIgnoreCase(key)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"currency"});
            BasedataEdit basedataEdit = (BasedataEdit) this.getControl("currency");
            // Selecting by number lets the caller pass the same code that click returns for
            // currency.
            basedataEdit.setItemByNumber(value);

        } else if (PayRuleEnum.AMOUNT.getName().equalsIgnoreCase(key)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"amount"});
            this.getModel().setValue("amount", value);

        } else if (PayRuleEnum.USE_CN.getName().equalsIgnoreCase(key)
                || PayRuleEnum.EXPLANATION.getName().equalsIgnoreCase(key)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"use"});
            // The shared "use" field takes its caption from whichever of the two keys opened the
            // form.
            setCaption("use", key);
            this.getModel().setValue("use", value);

        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"other"});
            setCaption("other", key);
            this.getModel().setValue("other", value);
        }


    }

    /**
     * Replaces the control's caption through updateControlMetadata with the description of the
     * rule named by key. Only the zh_CN entry is set.
     */
    private void setCaption(String entryID, String key) {
        Map<String, Object> arg = new HashMap<>(1);
        arg.put("zh_CN", PayRuleEnum.getEnumByName(key).getDesc());
        Map<String, Object> map = new HashMap<>(1);
        map.put("caption", arg);
        this.getView().updateControlMetadata(entryID, map);
    }
}
