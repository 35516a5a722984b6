/*
 * Drives the list of purpose keywords: only rows with enable = 1 are shown, and the add, save and
 * delete operations get custom handling. Adding opens the use_key_word_add form as a modal dialog,
 * and its close callback refreshes the list when the dialog returns "create_success". Saving edits
 * a user keyword through UseWordKeyRepository after checking that it is not a system keyword and
 * that the new keyword is non-empty and unique. Deleting sets status "A" on user keywords and
 * removes system keywords from the selection, cancelling only when every selected row is a system
 * keyword.
 */
package kd.ebg.aqap.formplugin.plugin.usewordkey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.constant.UseWordType;
import kd.ebg.aqap.common.model.entity.userwordkey.UseWordKeyEntity;
import kd.ebg.aqap.common.model.repository.userwordkey.UseWordKeyRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;

public class UseKeyWordInfoPlugin extends AbstractListPlugin implements BeforeF7SelectListener {
    public static final String ENTITY_KEY_USE_KEY_WORD_ADD_KEY = "use_key_word_add";

    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // This condition is added to the filters the list already has, so only enabled rows
        // appear.
        e.getQFilters().add(new QFilter("enable", "=", "1"));
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // The three operation keys are tested as separate ifs rather than else-if, but a given key
        // can equal at most one of them.
        if (StringUtils.equals("add_use_keyword", formOperate.getOperateKey())) {
            this.showCreatePage();
        }

        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            this.update(args);
        }

        if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection == null || listSelectedRowCollection.size() <= 0) {
                return;
            }

            UseWordKeyRepository useWordKeyRepository = (UseWordKeyRepository)SpringContextUtil.getBean(UseWordKeyRepository.class);

            // count is taken before any rows are removed, so it holds the size of the full
            // original selection.
            int count = listSelectedRowCollection.size();
            int hashSystemCount = 0;
            AtomicReference<Boolean> isHahSystem = new AtomicReference<>(Boolean.FALSE);
            Iterator<ListSelectedRow> iterator = listSelectedRowCollection.iterator();
            List<Long> needDeleteIds = new ArrayList<>(1);
            while (iterator.hasNext()) {
                ListSelectedRow selectedRow = iterator.next();
                // Primary keys are cast to Long, so this handler expects the list's key values to
                // be Long.
                Long FID = (Long)selectedRow.getPrimaryKeyValue();
                UseWordKeyEntity useWordKeyEntity = useWordKeyRepository.findById(FID);
                // System keywords are removed from the selection collection itself, so they drop
                // out of the rows the delete operation goes on with. User keywords are collected
                // for the status update. For example, three selected rows with one SYSTEM row give
                // hashSystemCount 1 and two ids in needDeleteIds.
                if (useWordKeyEntity.getType() == UseWordType.SYSTEM.getValue()) {
                    iterator.remove();
                    isHahSystem.set(Boolean.TRUE);
                    hashSystemCount ++;
                } else {
                    needDeleteIds.add(FID);
                }
            }
            // The operation is cancelled only when every selected row is a system keyword. With 3
            // selected and 1 system, 1 != 3, so the two user rows are updated and the operation
            // continues.
            if (isHahSystem.get() && hashSystemCount == count) {
                this.getView().showTipNotification(ResManager.loadKDString("预置用途关键字，不允许删除。", "UseKeyWordInfoPlugin_0", "ebg-aqap-formplugin"));
                args.setCancel(true);
            } else {
                // Each collected id is loaded again and written back through the repository with
                // status "A".
                for (Long fid:needDeleteIds) {
                    UseWordKeyEntity useWordKeyEntity = useWordKeyRepository.findById(fid);
                    useWordKeyEntity.setStatus("A");
                    useWordKeyRepository.update(useWordKeyEntity);
                }
            }
        }

    }

    /**
     * Handles the list's save. It reads id, use_keyword and desc from the current data entity and
     * blocks changes to SYSTEM keywords. Otherwise it writes the edits through the repository and
     * refreshes the list.
     */
    public void update(BeforeDoOperationEventArgs args) {
        Long id = this.getModel().getDataEntity().getLong("id");
        String keyword = (String)this.getModel().getDataEntity().get("use_keyword");
        String desc = (String)this.getModel().getDataEntity().get("desc");
        UseWordKeyRepository useWordKeyRepository = (UseWordKeyRepository)SpringContextUtil.getBean(UseWordKeyRepository.class);
        UseWordKeyEntity useWordKeyEntity = useWordKeyRepository.findById(id);
        if (useWordKeyEntity.getType() == UseWordType.SYSTEM.getValue()) {
            this.getView().showTipNotification(ResManager.loadKDString("系统默认用途关键字不能修改。", "UseKeyWordInfoPlugin_1", "ebg-aqap-formplugin"));
            args.setCancel(true);
        } else {
            useWordKeyEntity.setId(id);
            useWordKeyEntity.setModifierid(RequestContext.get().getUserId());
            useWordKeyEntity.setDesc(desc);
            useWordKeyEntity.setUseKeyword(keyword);
            // The entity's fields are set before the empty check, but update is called only after
            // both the empty check and the uniqueness check pass.
            if (StringUtils.isEmpty(keyword)) {
                this.getView().showTipNotification(ResManager.loadKDString("用途关键字不能为空。", "UseKeyWordInfoPlugin_2", "ebg-aqap-formplugin"));
                args.setCancel(true);
            } else {
                // Uniqueness is checked with the record's own id passed alongside the keyword,
                // unlike the create form, which passes only the keyword.
                if (useWordKeyRepository.isUniqueByWord(keyword, id.longValue())) {
                    useWordKeyRepository.update(useWordKeyEntity);
                    this.getView().invokeOperation("refresh");
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("已存在相同的用途关键字。", "UseKeyWordInfoPlugin_3", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                }

            }
        }
    }

    /**
     * Opens use_key_word_add as a 450 by 350 modal and registers this plugin as its close callback
     * under the key "test"; closedCallBack does not look at that key.
     */
    public void showCreatePage() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("use_key_word_add");
        StyleCss style = new StyleCss();
        style.setWidth("450");
        style.setHeight("350");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(style);
        showParameter.setCloseCallBack(new CloseCallBack(this, "test"));
        this.getView().showForm(showParameter);
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the return value "create_success", compared case-insensitively, triggers a refresh.
        // UseKeyWordCreatePlugin sends it after a keyword was saved; closing the dialog without a
        // save returns nothing and leaves the list unchanged.
        if (closedCallBackEvent.getReturnData() != null) {
            String result = (String)closedCallBackEvent.getReturnData();
            if ("create_success".equalsIgnoreCase(result)) {
                this.getView().invokeOperation("refresh");
            }
        }

    }

    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }
}
