/*
 * Backs the modal form that creates a user-defined purpose keyword. On the saveusekeyword
 * operation it builds a UseWordKeyEntity from the keyword and desc fields and rejects an empty or
 * already-used keyword. Otherwise it saves the entity directly through the UseWordKeyRepository
 * bean and records success in the page cache. When the form closes, that cache flag decides
 * whether "create_success" is returned to the parent, which UseKeyWordInfoPlugin uses to refresh
 * its list.
 */
package kd.ebg.aqap.formplugin.plugin.usewordkey;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.ebg.aqap.common.model.constant.UseWordType;
import kd.ebg.aqap.common.model.entity.userwordkey.UseWordKeyEntity;
import kd.ebg.aqap.common.model.repository.userwordkey.UseWordKeyRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;

public class UseKeyWordCreatePlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    public static final String ENTITY_KEY_USE_KEY_WORD_ADD_KEY = "use_key_word_add";

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("saveusekeyword", formOperate.getOperateKey())) {
            String keyword = (String) this.getModel().getDataEntity().get("keyword");
            String desc = (String) this.getModel().getDataEntity().get("desc");
            // Keywords created here are always typed USER, with the current user as creator,
            // enable 1 and status "C". The list plugin blocks edits and deletes only for
            // SYSTEM-typed keywords.
            int type = UseWordType.USER.getValue();
            UseWordKeyEntity useWordKeyEntity = new UseWordKeyEntity();
            useWordKeyEntity.setType(type);
            useWordKeyEntity.setCreatorid(RequestContext.get().getUserId());
            useWordKeyEntity.setDesc(desc);
            useWordKeyEntity.setUseKeyword(keyword);
            useWordKeyEntity.setEnable(1);
            useWordKeyEntity.setStatus("C");
            UseWordKeyRepository useWordKeyRepository = (UseWordKeyRepository)SpringContextUtil.getBean(UseWordKeyRepository.class);
            // The entity is built before validation but is saved only once the keyword is
            // non-empty and isUniqueByWord returns true.
            if (StringUtils.isEmpty(keyword)) {
                this.getView().showTipNotification(ResManager.loadKDString("用途关键字不能为空。", "UseKeyWordCreatePlugin_0", "ebg-aqap-formplugin"));
                args.setCancel(true);
            } else {
                if (useWordKeyRepository.isUniqueByWord(keyword)) {
                    useWordKeyRepository.save(useWordKeyEntity);
                    // The flag is kept in the page cache so that beforeClosed, running later on
                    // the same page, can tell that a save happened.
                    this.getPageCache().put("create_use_keyword_success", "true");
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("已存在相同的用途关键字。", "UseKeyWordCreatePlugin_1", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                }

            }
        }
    }

    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turning off the data-change check lets the form close without prompting about unsaved
        // edits, since the record was written through the repository rather than the form model.
        e.setCheckDataChange(false);
        if ("true".equalsIgnoreCase(this.getPageCache().get("create_use_keyword_success"))) {
            this.getView().returnDataToParent("create_success");
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }
}
