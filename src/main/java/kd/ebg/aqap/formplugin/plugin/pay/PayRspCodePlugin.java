/*
 * Form plugin for the payment response-code entry. It refuses to add rows until a bank interface
 * is chosen, writes that interface's name into each new row of the aqap_pay_rsp entry, and narrows
 * the interface picker. The newentry branch of beforeDoOperation stores the interface's zh_CN name
 * in the page cache under interface_name, and afterAddRow reads it back. Rows therefore get the
 * name only when that operation ran first. After binding, the interface field is cleared and the
 * save, submit and audit buttons are shown only for tenants in EBSITListPlugin.TENANT_LIST.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.formplugin.plugin.common.EBSITListPlugin;

public class PayRspCodePlugin extends AbstractFormPlugin implements
        BeforeF7SelectListener {
    public static final String KEY_PAY_RSP = "aqap_pay_rsp";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("newentry".equalsIgnoreCase(operateKey)) {
            // The cast assumes the interface id is held as a Long; with no interface chosen, the
            // operation is cancelled so no row is added.
            Long id = (Long) this.getModel().getDataEntity().get("interface.id");
            if (id == null) {
                getView().showTipNotification(
                        ResManager.loadKDString("请先选择银行接口再增行", "PayRspCodePlugin_0", "ebg-aqap-formplugin", new Object[]{}));
                args.setCancel(true);
                return;
            }
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) this.getModel().getDataEntity().get("interface.name");
            // Only the Simplified Chinese text is taken, whatever language the user works in.
            String interfaceName = ormLocaleValue.get("zh_CN");
            this.getView().getPageCache().put("interface_name", interfaceName);
        }
    }

    @Override
    public void afterAddRow(final AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String name = e.getEntryProp().getName();
        if (KEY_PAY_RSP.equalsIgnoreCase(name)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            String interface_name = this.getView().getPageCache().get("interface_name");
            EntryGrid entryGrid = this.getControl(KEY_PAY_RSP);
            // Every row added in one event gets the same cached name, each set at its own row
            // index.
            for (RowDataEntity rowDataEntity : rowDataEntities) {
                entryGrid.getModel().setValue("interface_name", interface_name, rowDataEntity.getRowIndex());
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit groupControl = (BasedataEdit) getControl("group");
        // The group number is read from the form's data, not from the event, and it feeds both
        // filters below.
        String bankVersionID = groupControl.getModel().getDataEntity().getString("group.number");
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> qFilterList = new ArrayList<>(1);
        qFilterList.add(new QFilter("number", "=", bankVersionID));
        // The tree keeps only the node whose number equals the group number. The list keeps
        // interfaces of that group whose business type is one of the four payment kinds, so
        // records from other groups or other types cannot be picked.
        showParameter.getTreeFilterParameter().setQFilters(qFilterList);
        showParameter.getListFilterParameter().setFilter(new QFilter("group.number", "=", bankVersionID)
                .and(new QFilter("biz_type.number", "in", Lists.newArrayList("pay", "queryPay"
                , "overseaPay", "queryOverseaPay"))));
    }

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit interfaceEdit = (BasedataEdit) getView().getControl("interface");
        // Without this registration beforeF7Select never runs and the interface picker is
        // unfiltered.
        interfaceEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        String tenantID = RequestContext.get().getTenantId();
        final boolean isHide = EBSITListPlugin.TENANT_LIST.contains(tenantID);
        // isHide is true for tenants in TENANT_LIST, and true here means the buttons are visible.
        this.getView().setVisible(isHide, new String[]{"bar_save", "bar_submit", "bar_audit"});
        // Clearing the interface after every bind means newentry is refused until the user picks
        // one again.
        this.getModel().getDataEntity().set("interface", null);
        this.getView().updateView("interface");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }
}
