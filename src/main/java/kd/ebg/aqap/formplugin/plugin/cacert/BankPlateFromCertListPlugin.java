/*
 * Deletes platform certificate page records from the list and then removes their certificates.
 * Before a delete runs, beforeDoOperation looks up the bank version number of each selected row.
 * Only after the delete reports success does afterDoOperation remove the platform-type rows in
 * aqap_bd_cert for those versions. The instance list carries the versions from one callback to the
 * other.
 */
package kd.ebg.aqap.formplugin.plugin.cacert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.egf.common.constant.CertType;

public class BankPlateFromCertListPlugin extends AbstractListPlugin {

    /**
     * Cleared at the start of each delete and filled with one entry per selected row that is still
     * found.
     */
    private final List<String> pendingCertBankVersions = new ArrayList<>();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            pendingCertBankVersions.clear();
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null
                    && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    // The row's primary key is cast to Long before it is used in the query.
                    Long id = (Long) selectedRow.getPrimaryKeyValue();
                    // A row whose record is no longer found adds nothing, so no certificates are
                    // deleted for it.
                    DynamicObjectCollection datas = QueryServiceHelper.query("aqap_platform_cert_page", "bank_version.number", new QFilter("id", "=", id).toArray());
                    if (datas != null && datas.size() > 0) {
                        pendingCertBankVersions.add(((DynamicObject) datas.get(0)).getString("bank_version.number"));
                    }
                });
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (StringUtils.equals("delete", args.getOperateKey())
                && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // delete单据成功后才删除平台证书
            pendingCertBankVersions.forEach(bankVersionID -> DeleteServiceHelper.delete("aqap_bd_cert", new QFilter[]{
                    new QFilter("bank_version_id", "=", bankVersionID),
                    new QFilter("type", "=", CertType.PLATEFORM_CER.getType())
            }));
        }
    }
}
