/*
 * Base for handlers that process downloaded bank files. The caller sets the file list first. run
 * then puts the handler's context on the current thread and passes each file whose name the
 * handler accepts to the subclass's handle, in list order.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.Collections;
import java.util.List;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 境外银行文件处理器：处理从银行 SFTP 下载（需要时已 PGP 解密）的文件中本处理器要处理的那些，结果入库
 */
public abstract class AbstractOverseaFileHandler extends AbstractBizHandler {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractOverseaFileHandler.class);

    /**
     * Empty until setFiles is called, so run on a new handler processes nothing.
     */
    private List<File> files = Collections.emptyList();

    /**
     * 本次要交给处理器的文件
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public void run() {
        EBContext.setContext(context);
        // A file that handle throws on stops the loop, and the later files in the list are not
        // reached.
        for (File file : files) {
            if (isNeedToProcessFile(file.getName())) {
                logger.info("{}处理银行文件{}", getClass().getSimpleName(), file.getName());
                handle(file);
            }
        }
    }

    /**
     * 处理一个文件并保存结果
     */
    protected abstract void handle(File file);
}
