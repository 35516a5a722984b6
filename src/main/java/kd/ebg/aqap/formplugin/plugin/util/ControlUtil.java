/*
 * Builds form metadata pieces for dynamically generated bank property configuration pages.
 * createFlexPanelAp makes a captioned, collapsible panel, and addFieldsetPanelApItems then fills
 * it with one field per configuration item. The field kind is chosen from the item's option names
 * and input type, and an upload button is added after upload-parameter fields. showUploadPage
 * opens the modal certificate form and ties its close callback to the field key. getUploadName
 * looks up a display name in a comma-separated "key-name" list.
 */
package kd.ebg.aqap.formplugin.plugin.util;

import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigItemInfo;
import kd.ebg.aqap.formplugin.util.FieldType;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class ControlUtil {
    /**
     * Creates a text property named by key with name as its display caption; dbIgnore keeps it out
     * of database persistence, and the alias is set to the empty string.
     */
    public static TextProp buildTextPorp(String key, String name) {
        TextProp textProp = new TextProp();
        textProp.setName(key);
        textProp.setDisplayName(new LocaleString(name));
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        return textProp;
    }

    /**
     * The panel key is the type string itself, and its caption comes from getFlexPanelApName. Grow
     * 1 and shrink 0 let the panel take spare space without shrinking below its content. The style
     * adds a 10px solid top border.
     */
    public static FlexPanelAp createFlexPanelAp(String type) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(type);

        flex.setCollapsible(true);
        flex.setName(new LocaleString(getFlexPanelApName(type)));
        flex.setGrow(1);
        flex.setShrink(0);

        Style style = new Style();
        Border border = new Border();
        border.setTop("10px #E2E7EF solid");
        style.setBorder(border);
        flex.setStyle(style);
        return flex;
    }

    /**
     * Only "default" and "container_fjsx" map to fixed localized captions (basic parameters and
     * additional properties); every other type falls through to the description registered in
     * BankPropertyConfigType.
     */
    static String getFlexPanelApName(String type) {
        switch (type) {
            case "default":
                return ResManager.loadKDString("基础参数", "BankBusinessConfigFormPlugin_1", "ebg-aqap-formplugin");
            case "container_fjsx":
                return ResManager.loadKDString("附加属性", "BankAcntFormPlugin_0", "ebg-aqap-formplugin");
        }
        return BankPropertyConfigType.getDescByName(type);
    }

    /**
     * Appends fields to the panel in the same order as the list, so the list order is the
     * on-screen order.
     */
    public static void addFieldsetPanelApItems(FlexPanelAp flex, List<PropertyConfigItemInfo> propertyConfigItemInfos) {
        propertyConfigItemInfos.stream().forEach(p -> {

            // FieldUtil merges the multi-language and plain variants of name, description and
            // option names before any branch uses them.
            String name = FieldUtil.getName(p.getMlName(), p.getName());
            String desc = FieldUtil.getDesc(p.getMlDesc(), p.getDesc());
            FieldAp fieldAp;
            List<String> sourceNames = FieldUtil.getSourceNames(p.getMlSourceNames(), p.getSourceNames());

            // Option names win over the input type: an item with inputType "integer" and names
            // ["A","B"] still becomes a combo. SELECT is matched ignoring case.
            if (CollectionUtil.isNotEmpty(sourceNames) || ConfigInputType.SELECT.getInputType().equalsIgnoreCase(p.getInputType())) {
                fieldAp = FieldUtil.createComboField(name,
                        p.getKey(),
                        p.isReadonly(),
                        p.isHide(),
                        p.isMustInput(),
                        desc,
                        p.getSourceValues(),
                        sourceNames);
            } else if (ConfigInputType.INTEGER.getInputType().equals(p.getInputType())) {
                // This match is case-sensitive, unlike the other input-type branches; the min and
                // max values become the integer field's data scope.
                fieldAp = FieldUtil.createDynamicFieldBase(name, p.getKey(), p.isMustInput(), p.isReadonly(), FieldType.INTEGER, desc);
                FieldUtil.setIntegerFieldApDataScope(fieldAp, p.getMinValueNum(), p.getMaxValueNum());
            } else if (ConfigInputType.DATE.getInputType().equalsIgnoreCase(p.getInputType())) {
                fieldAp = FieldUtil.createDynamicFieldBase(name, p.getKey(), p.isMustInput(), p.isReadonly(), FieldType.DATE, desc);
            } else if (ConfigInputType.TEXTAREA.getInputType().equalsIgnoreCase(p.getInputType())) {
                // The max value is handed to the multi-line field; read-only and tips are applied
                // afterwards, and must-input is not set in this branch.
                fieldAp = FieldUtil.createMultiTextField(name, p.getKey(), p.getMaxValueNum());
                FieldUtil.setFieldApReadOnly(fieldAp, p.isReadonly());
                FieldUtil.setFieldApTips(fieldAp, desc);
            } else if (ConfigInputType.CLICK_TEXT.getInputType().equalsIgnoreCase(p.getInputType())) {
                // Click-text fields get read-only, must-input and tips applied separately after
                // creation.
                fieldAp = FieldUtil.createClickTextField(name, p.getKey());
                FieldUtil.setFieldApReadOnly(fieldAp, p.isReadonly());
                FieldUtil.setFieldApMustInput(fieldAp, p.isMustInput());
                FieldUtil.setFieldApTips(fieldAp, desc);
            } else {
                // Fallback for any other or null input type, creating a plain text field with an
                // empty default.
                fieldAp = FieldUtil.createTextField(name, p.getKey(), p.isMustInput(), p.isReadonly(), "", false);
                FieldUtil.setFieldApReadOnly(fieldAp, p.isReadonly());
                FieldUtil.setFieldApTips(fieldAp, desc);
            }
            // The field is added before the optional button, so the button follows its field in
            // the panel items.
            flex.getItems().add(fieldAp);
            // Upload-parameter items get a button created from the same key as the field.
            if (BankPropertyConfigType.UPLOAD_PARAM.getName().equals(p.getType())) {
                ButtonAp buttonAp = FieldUtil.createButtonAp(p.getKey());
                flex.getItems().add(buttonAp);
            }
        });
    }

    //弹出上传文件页面
    public static void showUploadPage(String pageCaption, String fieldKey, boolean isUpload, IFormPlugin plugin, IFormView view) {
        // Opens the aqap_cert_parse form as a modal dialog.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("aqap_cert_parse");
        StyleCss style = new StyleCss();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // Without upload, the page opens view-only and receives the bank login certificate type;
        // upload mode passes no type.
        if (isUpload == false) {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("type", CertType.BANKLOGIN_CER.getType());
        }
        showParameter.getOpenStyle().setInlineStyleCss(style);
        showParameter.setCaption(pageCaption);
        // The field key is passed both as a custom parameter and as the close callback's second
        // argument, so the plugin can tell which field the closed page belonged to.
        showParameter.setCustomParam("fieldKey", fieldKey);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, fieldKey));
        view.showForm(showParameter);
    }

    //从逗号分隔的"key-名称"串中取出key对应的名称
    public static String getUploadName(String configs, String key) {
        // Null or empty input, as StringUtil.isNil judges it, yields "".
        if (StringUtil.isNil(configs)) {
            return "";
        }
        // Example: configs "a-Alpha,b-Beta" with key "B" returns "Beta" because keys match
        // ignoring case. The first match wins, only the text between the first and second dash is
        // returned ("a-x-y" gives "x"), and no match returns "".
        String[] sources = configs.split(",");
        for (String source : sources) {
            String[] info = source.split("-");
            if (info[0].equalsIgnoreCase(key)) {
                return info[1];
            }
        }
        return "";
    }
}
