/*
 * Runs as a scheduled task for one tenant. It handles each bank login not marked deleted whose
 * bank version lists oversea handler classes: it builds a new EBContext, downloads unprocessed
 * files into a temp directory, and runs every handler class on each file in turn. A file is
 * recorded as processed only when all handlers finished without an exception, so a file that any
 * handler failed on is downloaded again on the next run. An error for one login is logged and the
 * loop goes on to the next, and the thread's earlier EBContext is put back at the end.
 */
package kd.ebg.aqap.proxy.oversea.schedule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.jcraft.jsch.ChannelSftp;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.proxy.oversea.AbstractOverseaFileHandler;
import kd.ebg.aqap.proxy.oversea.utils.OverseaPgpUtils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSFTPUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;

import org.slf4j.MDC;

/**
 * 境外银行文件定时任务：对租户下每个银行版本有境外文件处理器（getOverseaHandlerClasses）的银行登录，从其 SFTP 下载目录
 * （ftp_download_path）取回尚未处理的文件（按银行写入的先后），需要时 PGP 解密验签，逐个交给各处理器；处理过的文件记于
 * 实体 aqap_oversea_file（custom_id, bank_login_id, file_name, process_time），不再取回
 */
public class OverseaFileScheduleJob extends AbstractTask {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaFileScheduleJob.class);

    private static final String FILE_ENTITY = "aqap_oversea_file";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Marks log lines from this thread as coming from a scheduled run.
        MDC.put("schedule", "true");
        // Binds the task's request context to this thread before any service calls are made.
        RequestContext.set(requestContext);
        String customId = requestContext.getTenantId();
        // Saved so that the per-login contexts set in process do not stay on the thread after the
        // task ends.
        EBContext before = EBContext.getContext();
        try {
            for (BankLogin login : BankLoginService.getInstance().getNotDeleteByCustomId(customId)) {
                BankVersion version = BankBundleManager.getInstance().getBankVersionInfo(login.getBankVersionId());
                // Logins whose bank version is unknown, or has no handler classes, are skipped
                // without connecting to the bank.
                if (version == null || version.getOverseaHandlerClasses() == null || version.getOverseaHandlerClasses().isEmpty()) {
                    continue;
                }
                try {
                    process(customId, login.getKey().getBankLoginId(), version);
                } catch (Exception e) {
                    logger.error(String.format("银行登录%s的境外文件处理出现异常", login.getKey().getBankLoginId()), e);
                }
            }
        } finally {
            EBContext.setContext(before);
        }
    }

    private void process(String customId, String bankLoginId, BankVersion version) throws Exception {
        // Each login gets its own context, with new sequence ids and the schedule flag, so its
        // handlers and logs are kept apart from those of other logins.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customId).bizName("overseaFile")
                .subBizName("overseaFile").bankVersionID(version.getBankVersionID()).bankLoginID(bankLoginId)
                .bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence()).logBizSeqID(Sequence.gen18Sequence())
                .schedule(true).build();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo("");
        context.setBankAcnt(acnt);
        EBContext.setContext(context);
        // Runs after the new context is on the thread; download then reads bank parameters such as
        // ftp_download_path from it.
        EBContext.initParameter();
        // One new temp directory per login; the finally block below removes it.
        Path dir = Files.createTempDirectory("aqap-oversea");
        try {
            for (File file : download(customId, bankLoginId, dir)) {
                // Stays true only if every handler class ran on this file without throwing.
                boolean done = true;
                for (Class<? extends AbstractBizHandler> handlerClass : version.getOverseaHandlerClasses()) {
                    try {
                        // A new handler instance for each file and class, so no state such as the
                        // file list carries over; the class needs an accessible no-argument
                        // constructor.
                        AbstractBizHandler handler = handlerClass.newInstance();
                        handler.initContext(context);
                        // Only oversea file handlers receive the file; any other handler class
                        // runs with the context alone.
                        if (handler instanceof AbstractOverseaFileHandler) {
                            ((AbstractOverseaFileHandler) handler).setFiles(Collections.singletonList(file));
                        }
                        handler.run();
                    } catch (Exception e) {
                        done = false;
                        logger.error(String.format("%s处理文件%s出现异常", handlerClass.getSimpleName(), file.getName()), e);
                    }
                }
                // For example, with two handler classes where the second throws, done is false and
                // no row is written, so on the next run the file is downloaded again and the first
                // handler also runs on it again.
                if (done) {
                    DynamicObject row = BusinessDataServiceHelper.newDynamicObject(FILE_ENTITY);
                    row.set("custom_id", customId);
                    row.set("bank_login_id", bankLoginId);
                    row.set("file_name", file.getName());
                    row.set("process_time", new Date());
                    SaveServiceHelper.save(new DynamicObject[] {row});
                }
            }
        } finally {
            // Deletes every downloaded file first, because Files.delete needs the directory to be
            // empty; this also runs when a handler or the save threw.
            for (File file : dir.toFile().listFiles()) {
                Files.delete(file.toPath());
            }
            Files.delete(dir);
        }
    }

    /**
     * 下载目录中未处理过的文件（需要时已解密），按银行写入时间、文件名排序
     */
    private List<File> download(String customId, String bankLoginId, Path dir) throws Exception {
        // download opens its own SFTP channel and closes it before any handler runs.
        ChannelSftp channel = OverseaSFTPUtils.getInstance().connect();
        try {
            channel.cd(RequestContextUtils.getBankParameterValue("ftp_download_path"));
            List<ChannelSftp.LsEntry> entries = new ArrayList<>(16);
            for (ChannelSftp.LsEntry entry : channel.ls(".")) {
                // Skips directories and any name already recorded for this customer and login;
                // this costs one query per listed entry.
                if (!entry.getAttrs().isDir() && !QueryServiceHelper.exists(FILE_ENTITY,
                        QFilter.of("custom_id=? and bank_login_id=? and file_name=?", customId, bankLoginId, entry.getFilename()).toArray())) {
                    entries.add(entry);
                }
            }
            // Oldest modification time first, then by name; for example, B.xml and A.xml with the
            // same mtime come out as A.xml, then B.xml.
            entries.sort(Comparator.comparingInt((ChannelSftp.LsEntry e) -> e.getAttrs().getMTime()).thenComparing(ChannelSftp.LsEntry::getFilename));
            List<File> files = new ArrayList<>(entries.size());
            for (ChannelSftp.LsEntry entry : entries) {
                byte[] content = read(channel, entry.getFilename());
                if (OverseaPgpUtils.isNeedPgp()) {
                    try {
                        // A file that fails decryption or the signature check is left out and is
                        // not recorded, so it is tried again on the next run.
                        content = OverseaPgpUtils.decryptAndVerify(content);
                    } catch (Exception e) {
                        logger.error(String.format("银行文件%s解密验签失败，不处理", entry.getFilename()), e);
                        continue;
                    }
                }
                // The bank's file name is kept because handlers choose files by name.
                File file = dir.resolve(entry.getFilename()).toFile();
                Files.write(file.toPath(), content);
                files.add(file);
            }
            logger.info("银行登录{}取回{}个新文件", bankLoginId, files.size());
            return files;
        } finally {
            OverseaSFTPUtils.close(channel);
        }
    }

    private static byte[] read(ChannelSftp channel, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the remote file into memory in 8 KB chunks; the stream is closed before the bytes
        // are returned.
        try (InputStream in = channel.get(name)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
