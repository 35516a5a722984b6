/*
 * Guards and carries out list operations on bank-use keyword mappings, keyed by the operation name
 * in beforeDoOperation after the parent plugin has run. "new" needs a specific bank node selected
 * in the tree. "delete" filters the selection by each record's status and type. The three type
 * operations act on exactly one row and change its type in UseKeyWordMappingRepository directly.
 * Each record is reloaded by primary key, and the set of records it is compared with is those
 * sharing its bank version, interface name and the current tenant id. After a type change the list
 * is refreshed.
 */
package kd.ebg.aqap.formplugin.plugin.usewordkey;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.ebg.aqap.common.model.constant.UseMappingType;
import kd.ebg.aqap.common.model.entity.userwordkey.UseKeyWordMappingEntity;
import kd.ebg.aqap.common.model.repository.userwordkey.UseKeyWordMappingRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;

public class UseMappingListPlugin extends EbcAddBankListPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
    	// The tenant id is read once and scopes every group query made by the type operations
    	// below.
    	String customId = RequestContext.get().getTenantId();

    	//新增
        if (StringUtils.equals("new", operateKey)) {
            TreeView treeView = (TreeView) this.getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            // The focused tree node's text is compared case-insensitively with the localized label
            // for "all"; adding a record under that node is refused, so a new mapping always
            // starts from a concrete bank node.
            String text = (String) focusNode.get("text");
            if (ResManager.loadKDString("全部", "UseMappingListPlugin_0", "ebg-aqap-formplugin", new Object[0])
					.equalsIgnoreCase(text)) {
				this.getView().showTipNotification(MultiLang.getSelectBankTip());
				args.setCancel(true);
				return;
			}
		}
        //删除逻辑判断是否有先启用的记录
        else if (StringUtils.equals("delete", operateKey)) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            // With no selected rows the delete checks are skipped entirely.
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {// 检查所选择数据中的每条数据的状态和类型
                AtomicBoolean isHaveSystemDefault = new AtomicBoolean(false);
                AtomicBoolean isHaveDefault = new AtomicBoolean(false);
                Iterator iterator = listSelectedRowCollection.iterator();
                int hashSystemCount = 0;
                int hashDefaultCount = 0;
                // The count is taken before any rows are removed, so both "all rows" checks below
                // compare against the original selection size.
                int count = listSelectedRowCollection.size();
                while (iterator.hasNext()) {
                    ListSelectedRow next = (ListSelectedRow) iterator.next();
                    Long FID = (Long) next.getPrimaryKeyValue();
                    //根据主键id查询到一条记录
                    UseKeyWordMappingRepository useKeyWordMappingRepository = (UseKeyWordMappingRepository) SpringContextUtil.getBean(UseKeyWordMappingRepository.class);
                    UseKeyWordMappingEntity entity = (UseKeyWordMappingEntity) useKeyWordMappingRepository.findById(FID);
                    //获取标识
                    if (!Objects.equals(entity.getStatus(), "C") && !StringUtils.isEmpty(entity.getStatus())) {
                        if (entity.getType() == 0) {
                            isHaveSystemDefault.set(true);
                            iterator.remove();
                            hashSystemCount++;
                        }
                    } else {
                        isHaveDefault.set(true);
                        iterator.remove();
                        hashDefaultCount++;
                    }
                }
                // The delete is cancelled only when every selected row falls into a single removed
                // group. For example, with three rows of which two are preset and one is a system
                // row, neither count equals 3, so no tip is shown and the operation continues. The
                // same happens with one preset row and one system row out of two.
                if (isHaveDefault.get() && hashDefaultCount == count) {
                    this.getView().showTipNotification(ResManager.loadKDString("预置数据不能删除。", "UseMappingListPlugin_1",
                            "ebg-aqap-formplugin", new Object[0]));

                    args.setCancel(true);
                    return;
                }
                if (isHaveSystemDefault.get() && hashSystemCount == count) {
                    this.getView().showTipNotification(ResManager.loadKDString("系统默认记录不允许删除。", "UseMappingListPlugin_2",
                            "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }

		} else if (StringUtils.equals("setdefaultuse", operateKey)) {
			ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
			// Setting, fixing and cancelling a use type each act on exactly one row; any other
			// selection size is cancelled with a tip.
			if (listSelectedRowCollection.size() != 1) {
				this.getView().showTipNotification(ResManager.loadKDString("不允许批量设置默认用途，请选择一行记录。",
						"UseMappingListPlugin_3", "ebg-aqap-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
            Long FID = (Long) listSelectedRowCollection.get(0).getPrimaryKeyValue();
            //校验该用途是否是默认用途
            UseKeyWordMappingRepository useKeyWordMappingRepository = (UseKeyWordMappingRepository) SpringContextUtil.getBean(UseKeyWordMappingRepository.class);
            UseKeyWordMappingEntity entity = (UseKeyWordMappingEntity) useKeyWordMappingRepository.findById(FID);
            // A row that is already DEFAULT needs no change, and a FIX row must have its fixed use
            // cancelled first, so only a row of another type reaches the update branch.
            if (entity.getType() == UseMappingType.DEFAULT.getValue()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("该行记录为默认用途，无需设置。", "UseMappingListPlugin_4", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            } else if (entity.getType() == UseMappingType.FIX.getValue()) {
				this.getView()
						.showTipNotification(ResManager.loadKDString("该行记录为固定用途，请先取消固定用途后再设置为默认用途。",
								"UseMappingListPlugin_5", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            } else {
                String bankVersion = entity.getBankVersionId();
                String interfaceName = entity.getInterfaceName();
                // Every DEFAULT entry in the same bank version, interface and tenant is demoted to
                // BASE before the selected row is promoted. This leaves the selected row as the
                // only DEFAULT entry that this query returns for the group.
                List<UseKeyWordMappingEntity> list = useKeyWordMappingRepository.getListByBankVersionAndInterfaceAndCustomIdAndType(bankVersion, interfaceName, customId, UseMappingType.DEFAULT.getValue());
                if (list.size() > 0) {
					list.forEach(o -> {
						o.setType(UseMappingType.BASE.getValue());
						useKeyWordMappingRepository.update(o);
					});
				}
                // The modifier is recorded as the current user name, and the update goes straight
                // to the repository. The operation itself is not cancelled, and the list is
                // refreshed to show the new types.
                entity.setModifierid(RequestContext.get().getUserName());
                entity.setType(UseMappingType.DEFAULT.getValue());
                useKeyWordMappingRepository.update(entity);
				this.getView().showSuccessNotification(ResManager.loadKDString("设置为默认用途成功。", "UseMappingListPlugin_6",
						"ebg-aqap-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
		} else if (StringUtils.equals("setfixuse", operateKey)) {
			ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
			if (listSelectedRowCollection.size() != 1) {
				this.getView().showTipNotification(ResManager.loadKDString("不允许批量设置固定用途，请选择一行记录。",
						"UseMappingListPlugin_7", "ebg-aqap-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
            Long FID = (Long) listSelectedRowCollection.get(0).getPrimaryKeyValue();
            //校验该用途是否是固定用途
            UseKeyWordMappingRepository useKeyWordMappingRepository = (UseKeyWordMappingRepository) SpringContextUtil.getBean(UseKeyWordMappingRepository.class);
            UseKeyWordMappingEntity entity = (UseKeyWordMappingEntity) useKeyWordMappingRepository.findById(FID);
            // Any row that is not already FIX can be fixed, including the current DEFAULT row,
            // whose type is then replaced by FIX.
            if (entity.getType() == UseMappingType.FIX.getValue()) {
				this.getView()
						.showTipNotification(ResManager.loadKDString("该行记录为固定用途，无需设置。",
								"UseMappingListPlugin_8", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            } else {
                String bankVersion = entity.getBankVersionId();
                String interfaceName = entity.getInterfaceName();
                List<UseKeyWordMappingEntity> list = useKeyWordMappingRepository.getListByBankVersionAndInterfaceAndCustomIdAndType(bankVersion, interfaceName, customId, UseMappingType.FIX.getValue());
                // Only one FIX entry per bank version, interface and tenant is allowed; if one
                // already exists, the request is refused instead of replacing it.
                if (list.size() > 0) {
					this.getView().showTipNotification(
							ResManager.loadKDString("已存在固定用途，请先将其取消。", "UseMappingListPlugin_9", "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                entity.setModifierid(RequestContext.get().getUserName());
                entity.setType(UseMappingType.FIX.getValue());
                useKeyWordMappingRepository.update(entity);
				this.getView().showSuccessNotification(ResManager.loadKDString("设置为固定用途成功。", "UseMappingListPlugin_10",
						"ebg-aqap-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
		} else if (StringUtils.equals("cancelfixuse", operateKey)) {
			ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
			if (listSelectedRowCollection.size() != 1) {
				this.getView().showTipNotification(ResManager.loadKDString("不允许批量取消固定用途，请选择一行记录。",
						"UseMappingListPlugin_11", "ebg-aqap-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
            Long FID = (Long) listSelectedRowCollection.get(0).getPrimaryKeyValue();
            //校验该用途是否是固定用途
            UseKeyWordMappingRepository useKeyWordMappingRepository = (UseKeyWordMappingRepository) SpringContextUtil.getBean(UseKeyWordMappingRepository.class);
            UseKeyWordMappingEntity entity = (UseKeyWordMappingEntity) useKeyWordMappingRepository.findById(FID);
            // Only a FIX row can have its fixed use cancelled.
            if (entity.getType() != UseMappingType.FIX.getValue()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("该行记录不是固定用途，无需取消。", "UseMappingListPlugin_12", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            } else {
                String bankVersion = entity.getBankVersionId();
                String interfaceName = entity.getInterfaceName();
                // The cancelled row falls back to BASE, unless the group has no DEFAULT entry at
                // all, in which case it becomes the default. For example, fixing the only DEFAULT
                // row and then cancelling leaves zero DEFAULT entries, so the row returns to
                // DEFAULT.
                List<UseKeyWordMappingEntity> list = useKeyWordMappingRepository.getListByBankVersionAndInterfaceAndCustomIdAndType(bankVersion, interfaceName, customId, UseMappingType.DEFAULT.getValue());
                entity.setType(UseMappingType.BASE.getValue());
                if (list.size() == 0) {
                    entity.setType(UseMappingType.DEFAULT.getValue());
                }
                entity.setModifierid(RequestContext.get().getUserName());
                useKeyWordMappingRepository.update(entity);
				this.getView().showSuccessNotification(ResManager.loadKDString("取消固定用途成功。", "UseMappingListPlugin_13",
						"ebg-aqap-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }


}
