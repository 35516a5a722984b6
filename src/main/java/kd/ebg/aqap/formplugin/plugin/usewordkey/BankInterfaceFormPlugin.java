/*
 * Guards the save of a bank interface bill. Before the save runs, it asks the
 * BankInterfaceRepository bean whether the interface name is unique for the selected bank's
 * number, and cancels with a tip if it is not. It also fills the record's number, status and
 * enable fields from the form. The F7 selection listener is declared with an empty handler.
 */
package kd.ebg.aqap.formplugin.plugin.usewordkey;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.ebg.aqap.common.model.repository.userwordkey.BankInterfaceRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;

public class BankInterfaceFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    public static final String ENTITY_KEY_BANK_INTERFACE_KEY = "aqap_bank_interface";

    /**
     * Only the operation key "save" is handled, compared through StringUtils.equals. super runs
     * first so the base bill behaviour still applies.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            BankInterfaceRepository bankInterfaceRepository = (BankInterfaceRepository) SpringContextUtil.getBean(BankInterfaceRepository.class);
            String interfaceName = (String) this.getModel().getDataEntity().get("interface");
            // The dotted path reads the number field of the record referenced by the bank field.
            String bankVersion = (String) this.getModel().getDataEntity().get("bank.number");
            boolean isUnique = bankInterfaceRepository.isUniqueByInterfaceName(interfaceName, bankVersion);

            if (!isUnique) {
                this.getView().showTipNotification(ResManager.loadKDString("该银行接口已经存在，不能重复添加。", "BankInterfaceFormPlugin_0", "ebg-aqap-formplugin"));
                args.setCancel(true);
            }

            // 以接口名作为编码，并将状态和可用标识设置为可用
            this.getModel().getDataEntity().set("number", interfaceName);
            this.getModel().getDataEntity().set("status", "C");
            this.getModel().getDataEntity().set("enable", "1");
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }


}
