/*
 * Loads a business log file into the log_viewer code editor when the form's data is created and
 * again whenever the query operation runs. The selected log type is mapped through BizLogType to a
 * file name, and a placeholder text is shown when the file content is empty.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.egf.common.file.ReadFileUtil;
import kd.ebg.egf.common.log.BizLogType;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AppLogPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        queryAppLogs();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // Other operation keys pass through without reloading.
        if (StringUtils.equals(formOperate.getOperateKey(),"query")) {
            queryAppLogs();
        }

    }

    private void queryAppLogs() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // Reads the log type by property index, so the type field must stay the entity's first
        // property.
        String type = dynamicObject.getString(0);
        String fileName = BizLogType.getEnumByID(type).getName();
        CodeEdit codeEdit = (CodeEdit)this.getControl("log_viewer");
        String fileContent = ReadFileUtil.readLog(fileName);
        if (StringUtils.isEmpty(fileContent)) {
            fileContent = ResManager.loadKDString("应用启动日志为空。", "AppLogPlugin_0", "ebg-aqap-formplugin", new Object[0]);
        }
        // The success notice appears even when the placeholder text is shown.
        this.getView().showSuccessNotification(ResManager.loadKDString("应用启动日志查询成功。", "AppLogPlugin_1", "ebg-aqap-formplugin", new Object[0]));
        codeEdit.setText(fileContent);
    }
}
