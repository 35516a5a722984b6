/*
 * Drives the payment routing rule form, whose entry grid "aqap_pay_rule" holds rows of key,
 * condition and value. On load it fixes the record's sort number, builds number and name from the
 * chosen group and bank interface, and locks those identity fields. Choosing a key narrows the
 * condition combo. Clicking a value opens the modal form "aqap_pay_rule_value", and its result is
 * written back to the row index kept in page cache under "aqap_select_row". Adding a row first
 * requires every row to be complete, then locks existing rows and hides used keys; deleting shows
 * keys again, and saving logs each row.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

public class PayRuleConfigPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener
        , ClickListener {

    /**
     * In edit mode the stored sort number is looked up by the record's number and reused. In add
     * mode the sort number, number and name are derived, and the group stays editable only when
     * none is preset. Whatever the status, number and name end up disabled.
     */
    @Override
    public void afterBindData(EventObject e) {
        BaseView baseView = (BaseView) e.getSource();
        OperationStatus status = baseView.getFormShowParameter().getStatus();
        // The status is kept in the page cache as its enum name, because the page cache holds only
        // strings.
        getPageCache().put("eb_pay_interface_status", status.name());
        if (status == OperationStatus.EDIT) {
            String number = this.getModel().getDataEntity().getString("number");
            if (StringUtils.isNotEmpty(number)) {
                QFilter filter = QFilter.of("number=?", number);
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_pay_rule_config", "sort_num", filter.toArray());
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    // A positive stored value is written straight to sort_num. Zero or less falls
                    // through to the recalculation in getSortNum.
                    getSortNum(dynamicObjects[0].getInt("sort_num"));
                }
            }
            // Once saved, the record's identity fields are frozen so the number stays tied to its
            // group and interface.
            this.getView().setEnable(false, "number", "name", "group", "bd_interface");
        } else if (status == OperationStatus.ADDNEW) {
            getSortNum(-1);
            showName();
            BasedataEdit basedataEdit = (BasedataEdit) this.getControl("group");
            // An empty group number means no group was preset, so the user is allowed to pick one.
            String bankVersionID = (String) basedataEdit.getModel().getDataEntity().getString("group.number");
            this.getView().setEnable(StringUtils.isEmpty(bankVersionID), "group");
        }
        //最后设置number，name不可编辑
        this.getView().setEnable(false, "number", "name");
    }


    /**
     * Returns the sort number and also writes it to the model. A positive argument is used as is.
     * Otherwise, with no group the result is 1. A record whose number is already saved keeps its
     * stored sort_num. A new record goes after the group's existing configs: for example, 3 saved
     * configs in the group give 4.
     */
    private int getSortNum(int num) {
        if (num > 0) {
            this.getModel().setValue("sort_num", num);
            return num;
        }
        BasedataEdit group = (BasedataEdit) this.getControl("group");
        String bankVersionID = (String) group.getModel().getDataEntity().getString("group.number");
        // Default used when no group is selected or the group lookup returns null.
        int sort_num = 1;
        if (StringUtils.isNotEmpty(bankVersionID)) {
            String number = this.getModel().getDataEntity().getString("number");
            boolean flag = true;
            // A number already present in aqap_pay_rule_config means the record was saved before,
            // so its position is kept instead of being appended.
            if (StringUtils.isNotEmpty(number)) {
                QFilter filter = QFilter.of("number=?", number);
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_pay_rule_config", "sort_num", filter.toArray());
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    flag = false;
                    sort_num = dynamicObjects[0].getInt("sort_num");
                }
            }
            if (flag) {
                QFilter filter = QFilter.of("group.number=?", bankVersionID);
                // The empty selector loads the group's configs only so that they can be counted.
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("aqap_pay_rule_config", "", filter.toArray());
                if (dynamicObjects != null) {
                    // Existing count plus one places the new rule last; for example, 0 configs
                    // give 1 and 3 configs give 4.
                    sort_num = dynamicObjects.length + 1;
                    this.getModel().getDataEntity().get("aqap_pay_rule");
                    this.getView().updateView("aqap_pay_rule");
                }
            }
        }
        this.getModel().setValue("sort_num", sort_num);
        this.getView().updateView("sort_num");
        return sort_num;
    }

    /**
     * These registrations route the interface picker to beforeF7Select and afterF7Select, and
     * clicks on the value field to click.
     */
    @Override
    public void registerListener(EventObject e) {
        //绑定银行接口
        BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl("bd_interface");
        basedataEdit.addBeforeF7SelectListener(this);
        basedataEdit.addAfterF7SelectListener(this);

        TextEdit textEdit = (TextEdit) this.getView().getControl("value");
        textEdit.addClickListener(this);
    }

    /**
     * Limits the interface picker to the current group. The tree shows only the node whose number
     * equals the group number. The list shows only interfaces of that group whose business type
     * number is "pay".
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("group");
        String bankVersionID = (String) basedataEdit.getModel().getDataEntity().getString("group.number");
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        List<QFilter> qFilterList = new ArrayList<>(1);
        qFilterList.add(new QFilter("number", "=", bankVersionID));
        showParameter.getTreeFilterParameter().setQFilters(qFilterList);
        showParameter.getListFilterParameter().setFilter(new QFilter("group.number", "=", bankVersionID)
                .and(new QFilter("biz_type.number", "=", "pay")));
    }

    /**
     * Both the sort number and the generated number and name depend on the interface just picked,
     * so they are recomputed here.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        getSortNum(-1);
        showName();
    }

    /**
     * Builds the number as the lowercased group number, the bank code and a generated sequence,
     * joined by "-". The name is the same without the sequence: group "ABC" with bank code "x"
     * gives name "abc-x" and number "abc-x-" plus the sequence. Nothing changes when no group is
     * set.
     */
    private void showName() {
        BasedataEdit group = (BasedataEdit) this.getControl("group");
        String bankVersionID = (String) group.getModel().getDataEntity().getString("group.number");
        if (StringUtils.isNotEmpty(bankVersionID)) {
            BasedataEdit bd_interface = (BasedataEdit) this.getControl("bd_interface");
            String bankCode = bd_interface.getModel().getDataEntity().getString("bd_interface.bank_code");
            // Locale.ENGLISH keeps the lowercasing independent of the server's default locale.
            String number = bankVersionID.toLowerCase(Locale.ENGLISH) + "-" + bankCode + "-" + Sequence.genSequence();
            this.getModel().setValue("number", number);
            getView().updateView("number");

            String name = bankVersionID.toLowerCase(Locale.ENGLISH) + "-" + bankCode;
            this.getModel().setValue("name", name);
            getView().updateView("name");
        }
    }

    // 点击值字段时，按所选匹配字段打开值编辑窗口
    @Override
    public void click(EventObject event) {
        EntryGrid entryGrid = this.getControl("aqap_pay_rule");
        // The dialog opens only when exactly one row is selected; no selection or several rows are
        // ignored.
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObjectCollection entity = this.getModel().getEntryEntity("aqap_pay_rule");
        if (selectRows.length == 1) {
            // The row index is cached before validation so that closedCallBack knows which row to
            // update when the dialog returns.
            this.getPageCache().put("aqap_select_row", String.valueOf(selectRows[0]));
            int selectRow = selectRows[0];
            DynamicObject dynamicObject = entity.get(selectRow);
            PayRuleEnum payRuleEnum = PayRuleEnum.getEnumByName(dynamicObject.getString("key"));
            PayRuleConditionEnum payRuleConditionEnum = PayRuleConditionEnum.getEnumByName(dynamicObject.getString("condition"));
            // getEnumByName returns UNDEFINE for an empty or unknown key, so the user is asked to
            // choose the match field first.
            if (payRuleEnum == PayRuleEnum.UNDEFINE) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择【匹配字段】参数规则", "PayRuleConfigPlugin_0",
                        "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            if (payRuleConditionEnum == PayRuleConditionEnum.UNDEFINE) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择【条件】参数规则", "PayRuleConfigPlugin_1",
                        "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("aqap_pay_rule_value");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("30%");
            styleCss.setHeight("30%");
            formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            // The key and the row's current value are passed so that the value form can tailor its
            // input and prefill it.
            formShowParameter.setCustomParam("key", payRuleEnum.getName());
            formShowParameter.setCustomParam("value", dynamicObject.getString("value"));
            formShowParameter.setAppId("aqap");
            // This action id is what closedCallBack matches to recognise the value dialog.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "aqap_pay_rule_value"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // A null return, as when the dialog is closed without data, leaves the row unchanged.
        // Otherwise the returned data goes into the value field of the row index cached by click.
        if ("aqap_pay_rule_value".equalsIgnoreCase(e.getActionId())) {
            Object returnValue = e.getReturnData();
            if (returnValue != null) {
                String selectRowNum = this.getPageCache().get("aqap_select_row");
                if (StringUtils.isNotEmpty(selectRowNum)) {
                    int selectRow = Integer.parseInt(selectRowNum);
                    DynamicObjectCollection entity = this.getModel().getEntryEntity("aqap_pay_rule");
                    DynamicObject dynamicObject = entity.get(selectRow);
                    dynamicObject.set("value", returnValue);
                    getView().updateView("aqap_pay_rule");
                }
            }
        }
    }

    /**
     * Replaces the condition combo's items according to the key. Sub business type, same bank,
     * individual, merge and currency get only "equal". Amount gets equal, greater, greater or
     * equal, less and less or equal. Purpose and explanation get equal, like and not like. Any
     * other key, including UNDEFINE, returns early and leaves the items unchanged.
     */
    private void initCondition(PayRuleEnum payRuleEnum) {
        List<ComboItem> comboItems = new ArrayList<>(16);
        if (payRuleEnum == PayRuleEnum.SUB_BIZ_TYPE || payRuleEnum == PayRuleEnum.SAME_BANK || payRuleEnum == PayRuleEnum.INDIVIDUAL ||
                payRuleEnum == PayRuleEnum.MERGE || payRuleEnum == PayRuleEnum.CURRENCY) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.EQUAL.getDesc()));
            item.setValue(PayRuleConditionEnum.EQUAL.getName());
            comboItems.add(item);
        } else if (payRuleEnum == PayRuleEnum.AMOUNT) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.EQUAL.getDesc()));
            item.setValue(PayRuleConditionEnum.EQUAL.getName());
            comboItems.add(item);
            item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.GREATER.getDesc()));
            item.setValue(PayRuleConditionEnum.GREATER.getName());
            comboItems.add(item);
            item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.GREATER_EQUAL.getDesc()));
            item.setValue(PayRuleConditionEnum.GREATER_EQUAL.getName());
            comboItems.add(item);
            item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.LESS.getDesc()));
            item.setValue(PayRuleConditionEnum.LESS.getName());
            comboItems.add(item);
            item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.LESS_EQUAL.getDesc()));
            item.setValue(PayRuleConditionEnum.LESS_EQUAL.getName());
            comboItems.add(item);
        } else if (payRuleEnum == PayRuleEnum.USE_CN || payRuleEnum == PayRuleEnum.EXPLANATION) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.EQUAL.getDesc()));
            item.setValue(PayRuleConditionEnum.EQUAL.getName());
            comboItems.add(item);

            item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.LIKE.getDesc()));
            item.setValue(PayRuleConditionEnum.LIKE.getName());
            comboItems.add(item);

            item = new ComboItem();
            item.setCaption(new LocaleString(PayRuleConditionEnum.NOT_LIKE.getDesc()));
            item.setValue(PayRuleConditionEnum.NOT_LIKE.getName());
            comboItems.add(item);
        } else {
            return;
        }
        ComboEdit comboEdit = (ComboEdit) this.getControl("condition");
        comboEdit.setComboItems(comboItems);
    }

    /**
     * Only key changes matter here. The first entry of the change set supplies the row whose
     * condition cell is refreshed after the combo items are replaced.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String field = e.getProperty().getName();
        if ("key".equalsIgnoreCase(field)) {
            ChangeData[] changeData = e.getChangeSet();
            int selectRow = changeData[0].getRowIndex();
            String name = (String) changeData[0].getNewValue();
            PayRuleEnum payRuleEnum = PayRuleEnum.getEnumByName(name);
            if (payRuleEnum != PayRuleEnum.UNDEFINE) {
                initCondition(payRuleEnum);
                this.getView().updateView("condition", selectRow);
            }
        }
    }

    /**
     * Handles three operations. "newentry" refuses to add a row while any existing row lacks key,
     * condition or value. It reports the first incomplete row, for example "分录行字段:【条件】【值】为空" when
     * condition and value are empty, and cancels. "deleteentry" relocks rows and restores keys.
     * "save" writes one log record per row.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("aqap_pay_rule");
        int rows = dynamicObjectCollection.size();
        if ("newentry".equalsIgnoreCase(operateKey)) {
            for (int i = 0; i < rows; i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                String key = dynamicObject.getString("key");
                String condition = dynamicObject.getString("condition");
                String value = dynamicObject.getString("value");

                List<String> tips = new ArrayList<>(3);
                if (StringUtils.isEmpty(key)) {
                    tips.add(ResManager.loadKDString("【匹配字段】", "PayRuleConfigPlugin_2",
                            "ebg-aqap-formplugin", new Object[0]));
                }
                if (StringUtils.isEmpty(condition)) {
                    tips.add(ResManager.loadKDString("【条件】", "PayRuleConfigPlugin_3",
                            "ebg-aqap-formplugin", new Object[0]));
                }
                if (StringUtils.isEmpty(value)) {
                    tips.add(ResManager.loadKDString("【值】", "PayRuleConfigPlugin_4",
                            "ebg-aqap-formplugin", new Object[0]));
                }
                if (tips.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ResManager.loadKDString("分录行字段:", "PayRuleConfigPlugin_5",
                            "ebg-aqap-formplugin", new Object[0]));
                    for (String s : tips) {
                        sb.append(s);
                    }
                    sb.append(ResManager.loadKDString("为空", "PayRuleConfigPlugin_6",
                            "ebg-aqap-formplugin", new Object[0]));
                    getView().showTipNotification(new LocaleString(sb.toString().toString()).getLocaleValue());
                    args.setCancel(true);
                    return;
                }
            }
            //锁定已有的行
            lockEntry(rows);
            //已选的匹配字段在下拉中隐藏
            resetKeyCombo(false);
        } else if ("deleteentry".equalsIgnoreCase(operateKey)) {
            // Rows with index below rows - 2 are disabled and the rest enabled; with 4 rows, rows
            // 0 and 1 are locked and rows 2 and 3 are editable.
            lockEntry(rows - 2);
            //重新设置key可选值，将删除行的值添加回来
            resetKeyCombo(true);
        } else if("save".equalsIgnoreCase(operateKey)){
            // The group name falls back to an empty string when no group is set, and so does the
            // number when it is unset. Each row produces its own log call.
            for (int i = 0; i < rows; i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                String key = dynamicObject.getString("key");
                String condition = dynamicObject.getString("condition");
                String value = dynamicObject.getString("value");

                Object groupObj = this.getModel().getValue("group");
                String bankName = "";
                if (groupObj != null) {
                    DynamicObject bankDynamicObj = (DynamicObject) groupObj;
                    bankName = bankDynamicObj.getString("name");
                }
                String number = "";
                Object numberObj = this.getModel().getValue("number");
                if (numberObj != null) {
                    number = (String) numberObj;
                }
                this.operateLog(bankName, number, key, condition, value);
            }
        }
    }


    /**
     * Key and condition are turned into their display descriptions; an unknown key shows
     * UNDEFINE's description. The message uses the positional placeholders %1$s to %5$s for group
     * name, number, key, condition and value. It is recorded for app "aqap" and the current entity
     * under the localized "save" operation name.
     */
    private void operateLog(String bankName, String number, String key, String condition, String value) {
        key = PayRuleEnum.getEnumByName(key).getDesc();
        condition = PayRuleConditionEnum.getEnumByName(condition).getDesc();
        String message = String.format(ResManager.loadKDString("%1$s,编号为%2$s的付款路由条件：%3$s %4$s %5$s"
                , "PayRuleConfigPlugin_10",
                "ebg-aqap-formplugin", new Object[0]), bankName, number, key, condition, value);
        OperationLogUtil.recordInvoke(message, "aqap", getView().getEntityId(),
                ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12",
                        "ebg-aqap-formplugin", new Object[0]));

    }


    /**
     * Disables every field column for rows whose index is below the argument and enables all other
     * rows. An argument of zero or less therefore makes every row editable.
     */
    private void lockEntry(int rows) {
        EntryGrid entryGrid = this.getControl("aqap_pay_rule");
        List<FieldEdit> fieldEdits = entryGrid.getFieldEdits();
        for (FieldEdit fieldEdit : fieldEdits) {
            String fieldKey = fieldEdit.getFieldKey();
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("aqap_pay_rule");
            int totalRows = dynamicObjectCollection.size();
            for (int i = 0; i < totalRows; i++) {
                if (i < rows) {
                    this.getView().setEnable(false, i, fieldKey);
                } else {
                    this.getView().setEnable(true, i, fieldKey);
                }
            }
        }
    }

    /**
     * Starts from the keys used in all rows; keys still in the list end up hidden. On delete with
     * one selected row, that row's key and the key of row size - 2 are removed from the list so
     * they become visible again. When there are fewer than two rows, row 0 is used instead.
     * List.remove drops only the first match, so a key used in two rows stays hidden.
     */
    private void resetKeyCombo(boolean isDel) {
        List<String> names = getKeyName();

        if (isDel) {
            EntryGrid entryGrid = (EntryGrid) this.getControl("aqap_pay_rule");
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("aqap_pay_rule");
            int lastRow = dynamicObjectCollection.size() - 2;
            String key;
            if (selectRows.length == 1) {
                int row = selectRows[0];
                key = dynamicObjectCollection.get(row).getString("key");
                names.remove(key);

                if (lastRow < 0) {
                    key = dynamicObjectCollection.get(0).getString("key");
                } else {
                    key = dynamicObjectCollection.get(lastRow).getString("key");
                }
                names.remove(key);
            }
        }
        resetKeyCombo(names);
    }


    /**
     * Each listed name becomes a hidden item first, then the remaining selectable keys follow as
     * visible items in getPayRuleEnumList order. A name that matches nothing maps to UNDEFINE,
     * which is not in the selectable list, so it adds only a hidden UNDEFINE item. Duplicate names
     * add duplicate hidden items.
     */
    private void resetKeyCombo(List<String> names) {
        ComboEdit comboEdit = (ComboEdit) this.getControl("key");
        List<ComboItem> comboItems = new ArrayList<>(16);
        List<PayRuleEnum> payRuleEnumList = new ArrayList<>(16);
        payRuleEnumList.addAll(PayRuleEnum.getPayRuleEnumList());
        for (String name : names) {
            PayRuleEnum payRuleEnum = PayRuleEnum.getEnumByName(name);
            payRuleEnumList.remove(payRuleEnum);
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(payRuleEnum.getDesc()));
            comboItem.setItemVisible(false);
            comboItem.setValue(payRuleEnum.getName());
            comboItems.add(comboItem);
        }
        for (PayRuleEnum payRuleEnum : payRuleEnumList) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(payRuleEnum.getDesc()));
            comboItem.setItemVisible(true);
            comboItem.setValue(payRuleEnum.getName());
            comboItems.add(comboItem);
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
     * Collects the key of every row in row order, keeping empty keys and duplicates.
     */
    private List<String> getKeyName() {
        List<String> names = new ArrayList<>(16);
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("aqap_pay_rule");
        int rows = dynamicObjectCollection.size();
        for (int i = 0; i < rows; i++) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(i);
            String key = dynamicObject.getString("key");
            names.add(key);
        }
        return names;
    }

}
