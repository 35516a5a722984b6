/*
 * Fills a CA settings page and lets the user download the generated CA certificate. When a new
 * page is created, the ca field takes fileName from the show parameters if a downloadPath was
 * passed. The tenant, account and client URL are filled from the request context. The path is
 * stored in the page cache, where the download_cert operation reads it; with no path the operation
 * is cancelled with a tip.
 */
package kd.ebg.aqap.formplugin.plugin.cacert;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.formplugin.util.StringUtil;

public class CASettingPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String downloadPath = (String) customParams.get("downloadPath");
        // With no downloadPath, ca is cleared and nothing is cached, so a later download_cert is
        // cancelled.
        if (StringUtil.isNullOrEmpty(downloadPath)) {
            this.getModel().setValue("ca", "");
        } else {
            this.getModel().setValue("ca", customParams.get("fileName"));
            this.getView().getPageCache().put("downloadPath", downloadPath);
        }
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
        this.getModel().setValue("account_id", RequestContext.get().getAccountId());
        this.getModel().setValue("url", RequestContext.get().getClientFullContextPath());

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("download_cert", formOperate.getOperateKey())) {
            String downloadPath = this.getView().getPageCache().get("downloadPath");
            if (StringUtil.isNullOrEmpty(downloadPath)) {
                this.getView().showTipNotification(ResManager.loadKDString("当前未存在在线生成的CA私钥证书，请先在线生成并上传证书后再下载。", "CASettingPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                // Turns the stored attachment path into a real path, then builds the client
                // context path followed by "attachment/download.do?path=" and that path, and hands
                // it to the view to download.
                downloadPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(downloadPath);
                String path = RequestContext.get().getClientFullContextPath() + "attachment/download.do?path=" + downloadPath;
                this.getView().download(path);
            }
        }


    }
}
