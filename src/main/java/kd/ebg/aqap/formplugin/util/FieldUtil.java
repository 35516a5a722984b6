/*
 * Builds form metadata for dynamically generated fields and buttons. Public factories pick a Field
 * subtype, then go through createFieldAp to wrap it in a FieldAp carrying key, label, required and
 * read-only flags, and most of them through setFieldApTips to attach the description as a text
 * tip. Name, description and dropdown-label helpers prefer multilingual resources when given and
 * fall back to plain text. The returned FieldAp or ButtonAp objects are only built here; callers
 * place them on a form themselves.
 */
package kd.ebg.aqap.formplugin.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

/**
 * 动态字段的元数据：按配置项生成字段（FieldAp）与按钮（ButtonAp）；名称、说明有多语言时取多语言文本
 */
public class FieldUtil {

    /**
     * Button keys are this prefix plus the config item key, e.g. item url gives btn_url.
     */
    private static final String BTN_PREFIX = "btn_";
    /**
     * Base data entity referenced by createBasedataField.
     */
    private static final String ENTITY_WHITE_LIST = "aqap_white_list";

    /**
     * The multilingual name wins whenever present, even if a plain name is also given.
     */
    public static String getName(MultiLangEnumBridge mlName, String name) {
        return mlName != null ? mlName.loadKDString() : name;
    }

    public static String getDesc(MultiLangEnumBridge mlDesc, String desc) {
        return mlDesc != null ? mlDesc.loadKDString() : desc;
    }

    /**
     * Joins every multilingual fragment in list order with no separator; when CollectionUtil
     * reports the list empty, desc is returned.
     */
    public static String getDesc(List<MultiLangEnumBridge> mlDescs, String desc) {
        if (CollectionUtil.isEmpty(mlDescs)) {
            return desc;
        }
        StringBuilder sb = new StringBuilder();
        for (MultiLangEnumBridge mlDesc : mlDescs) {
            sb.append(mlDesc.loadKDString());
        }
        return sb.toString();
    }

    /**
     * Priority: the single multilingual description, then the multilingual list, then plain desc.
     */
    public static String getDesc(MultiLangEnumBridge mlDesc, List<MultiLangEnumBridge> mlDescs, String desc) {
        return mlDesc != null ? mlDesc.loadKDString() : getDesc(mlDescs, desc);
    }

    /**
     * 下拉项名称（可修改的新列表）：有多语言名称时取多语言文本
     */
    public static List<String> getSourceNames(List<MultiLangEnumBridge> mlSourceNames, List<String> sourceNames) {
        // sourceNames is copied, not returned, and ignored entirely when any multilingual names
        // exist; with both absent the result is an empty list.
        List<String> names = new ArrayList<>(16);
        if (CollectionUtil.isNotEmpty(mlSourceNames)) {
            for (MultiLangEnumBridge mlSourceName : mlSourceNames) {
                names.add(mlSourceName.loadKDString());
            }
        } else if (sourceNames != null) {
            names.addAll(sourceNames);
        }
        return names;
    }

    /**
     * Required is set on both the Field and the FieldAp, while read-only goes only on the FieldAp.
     */
    private static FieldAp createFieldAp(Field field, String name, String key, boolean mustInput, boolean readOnly) {
        field.setMustInput(mustInput);
        FieldAp fieldAp = new FieldAp();
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setField(field);
        fieldAp.setMustInput(mustInput);
        fieldAp.setReadOnly(readOnly);
        return fieldAp;
    }

    /**
     * Same as the seven-argument overload plus the hidden flag; here hide comes before mustInput
     * in the parameter order.
     */
    public static FieldAp createComboField(String name, String key, boolean readOnly, boolean hide, boolean mustInput, String desc,
                                           List<String> values, List<String> names) {
        FieldAp fieldAp = createComboField(name, key, readOnly, mustInput, desc, values, names);
        fieldAp.setHidden(hide);
        return fieldAp;
    }

    public static FieldAp createComboField(String name, String key, boolean readOnly, boolean mustInput, String desc,
                                           List<String> values, List<String> names) {
        return createCombo(new ComboField(), name, key, readOnly, mustInput, desc, values, names);
    }

    public static FieldAp createMulComboField(String name, String key, boolean readOnly, boolean mustInput, String desc,
                                              List<String> values, List<String> names) {
        return createCombo(new MulComboField(), name, key, readOnly, mustInput, desc, values, names);
    }

    /**
     * Items follow values order; each label comes from names at the same index, falling back to
     * the value when names is null or shorter. E.g. values [1, 2, 3] with names [A, B] gives
     * labels A, B and 3; null values gives a dropdown with no items.
     */
    private static FieldAp createCombo(ComboField field, String name, String key, boolean readOnly, boolean mustInput, String desc,
                                       List<String> values, List<String> names) {
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                String itemName = names != null && i < names.size() ? names.get(i) : values.get(i);
                field.getItems().add(new ComboItem(new LocaleString(itemName), values.get(i)));
            }
        }
        FieldAp fieldAp = createFieldAp(field, name, key, mustInput, readOnly);
        setFieldApTips(fieldAp, desc);
        return fieldAp;
    }

    /**
     * Any FieldType not listed becomes a plain TextField; a null fieldType makes the switch throw
     * NullPointerException.
     */
    public static FieldAp createDynamicFieldBase(String name, String key, boolean mustInput, boolean readOnly, FieldType fieldType, String desc) {
        Field field;
        switch (fieldType) {
            case INTEGER:
                field = new IntegerField();
                break;
            case DATE:
                field = new DateField();
                break;
            case DATE8:
                DateField date8 = new DateField();
                // Same date field with an eight-digit yyyyMMdd format and no separators.
                date8.setFormat("yyyyMMdd");
                field = date8;
                break;
            case SWITCH:
                field = new CheckBoxField();
                break;
            case TEXTAREA:
                field = new LargeTextField();
                break;
            default:
                field = new TextField();
        }
        FieldAp fieldAp = createFieldAp(field, name, key, mustInput, readOnly);
        setFieldApTips(fieldAp, desc);
        return fieldAp;
    }

    /**
     * No-op for non-integer fields; min and max are passed through as given, nulls included.
     */
    public static void setIntegerFieldApDataScope(FieldAp fieldAp, Integer min, Integer max) {
        if (fieldAp.getField() instanceof IntegerField) {
            ((IntegerField) fieldAp.getField()).setDataScope(min, max);
        }
    }

    /**
     * A null or non-positive maxLength keeps the field's default length; the field is optional,
     * editable and has no tip.
     */
    public static FieldAp createMultiTextField(String name, String key, Integer maxLength) {
        LargeTextField field = new LargeTextField();
        if (maxLength != null && maxLength > 0) {
            field.setMaxLength(maxLength);
        }
        return createFieldAp(field, name, key, false, false);
    }

    /**
     * Read-only, optional text field with no tip.
     */
    public static FieldAp createClickTextField(String name, String key) {
        return createFieldAp(new TextField(), name, key, false, true);
    }

    public static FieldAp createTextField(String name, String key) {
        return createFieldAp(new TextField(), name, key, false, false);
    }

    public static FieldAp createTextField(String name, String key, boolean mustInput, boolean readOnly, String desc, boolean password) {
        TextField field = new TextField();
        field.setPassword(password);
        FieldAp fieldAp = createFieldAp(field, name, key, mustInput, readOnly);
        setFieldApTips(fieldAp, desc);
        return fieldAp;
    }

    /**
     * Unlike the other text factories, this one sets a default value and the hidden flag but
     * attaches no tip.
     */
    public static FieldAp createTextField(ConfigProperty configProperty) {
        TextField field = new TextField();
        field.setPassword(configProperty.isPassword());
        field.setDefValue(configProperty.getDefValue());
        FieldAp fieldAp = createFieldAp(field, configProperty.getName(), configProperty.getKey(), configProperty.isMustInput(),
                configProperty.isReadOnly());
        fieldAp.setHidden(configProperty.isHidden());
        return fieldAp;
    }

    /**
     * IP/域名字段：引用地址簿（aqap_white_list）
     */
    public static FieldAp createBasedataField(String name, String key, boolean mustInput, boolean readOnly, String defValue, boolean password) {
        // Required and read-only are applied as in the other factories; no tip is attached.
        BasedataField field = new BasedataField();
        field.setBaseEntityId(ENTITY_WHITE_LIST);
        field.setDefValue(defValue);
        return createFieldAp(field, name, key, mustInput, readOnly);
    }

    /**
     * Only the FieldAp flag changes, matching createFieldAp, which never sets read-only on the
     * Field.
     */
    public static void setFieldApReadOnly(FieldAp fieldAp, boolean readOnly) {
        fieldAp.setReadOnly(readOnly);
    }

    /**
     * Keeps the FieldAp and its Field, when present, in step, as createFieldAp does.
     */
    public static void setFieldApMustInput(FieldAp fieldAp, boolean mustInput) {
        fieldAp.setMustInput(mustInput);
        if (fieldAp.getField() != null) {
            fieldAp.getField().setMustInput(mustInput);
        }
    }

    /**
     * Null, empty or whitespace-only descriptions leave the control's tips untouched; otherwise a
     * plain-text tip without a link is set on the control.
     */
    public static void setFieldApTips(FieldAp fieldAp, String desc) {
        if (StringUtil.isNil(desc)) {
            return;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(desc));
        tips.setLink(false);
        fieldAp.setCtlTips(tips);
    }

    /**
     * Silently ignores a null field or a null or non-positive length.
     */
    public static void setFieldApMaxLength(TextField field, Integer maxLength) {
        if (field != null && maxLength != null && maxLength > 0) {
            field.setMaxLength(maxLength);
        }
    }

    /**
     * 上传按钮：标识为 btn_配置项
     */
    public static ButtonAp createButtonAp(String key) {
        // Label comes from localized resources, and the operation key upload is set on the button.
        ButtonAp buttonAp = new ButtonAp();
        buttonAp.setKey(BTN_PREFIX + key);
        buttonAp.setName(new LocaleString(ResManager.loadKDString("上传", "FieldUtil_0", "ebg-aqap-formplugin")));
        buttonAp.setOperationKey("upload");
        return buttonAp;
    }
}
