/*
 * Opens an SFTP channel to the bank's server with login settings read from the current request's
 * bank parameters, lists plain files matching a name pattern, and closes the connection again. A
 * caller gets a channel from getInstance().connect(), passes it to lsFile, and then hands it to
 * close, because the channel's session otherwise stays open. Each connect builds a new JSch
 * session, and the class keeps no connection state between calls.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 境外银行的 SFTP 文件交换：按当前银行登录的 SFTP 配置（ip、exchangePort、ftp_user_name、ftp_password、timeout 分钟）连接，列出文件
 */
public class OverseaSFTPUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaSFTPUtils.class);

    private static final OverseaSFTPUtils INSTANCE = new OverseaSFTPUtils();

    private OverseaSFTPUtils() {
    }

    public static OverseaSFTPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 登录银行 SFTP 服务器，打开的 SFTP 通道
     */
    public ChannelSftp connect() throws JSchException {
        String host = RequestContextUtils.getBankParameterValue("ip");
        String port = RequestContextUtils.getBankParameterValue("exchangePort");
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        // The timeout parameter is in minutes and defaults to 1 when empty; for example "2" gives
        // 2 * 60 * 1000 = 120000 ms, which is used as the socket timeout and as both connect
        // timeouts. A value that is not a number throws NumberFormatException.
        int millis = (StringUtils.isEmpty(timeout) ? 1 : Integer.parseInt(timeout.trim())) * 60 * 1000;
        Session session = new JSch().getSession(RequestContextUtils.getBankParameterValue("ftp_user_name"), host,
                StringUtils.isEmpty(port) ? 22 : Integer.parseInt(port.trim()));
        session.setPassword(RequestContextUtils.getBankParameterValue("ftp_password"));
        session.setConfig("StrictHostKeyChecking", "no");
        session.setTimeout(millis);
        session.connect(millis);
        try {
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(millis);
            logger.info("已连接银行SFTP服务器{}:{}", host, port);
            return channel;
        } catch (JSchException e) {
            // The session is already connected at this point, so it is disconnected before the
            // exception is rethrown, and a channel that fails to open does not leave it open.
            session.disconnect();
            throw e;
        }
    }

    /**
     * 当前目录下与模式（可含 * ?）匹配的文件名，没有匹配的文件时为空
     */
    public static List<String> lsFile(ChannelSftp channel, String pattern) throws SftpException {
        List<String> names = new ArrayList<>(16);
        Vector<ChannelSftp.LsEntry> entries;
        try {
            entries = channel.ls(pattern);
        } catch (SftpException e) {
            // The server reports a pattern that matches nothing as no such file, and that becomes
            // an empty list; any other error propagates.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return names;
            }
            throw e;
        }
        for (ChannelSftp.LsEntry entry : entries) {
            // Directories that match the pattern are left out, so only file names are returned.
            if (!entry.getAttrs().isDir()) {
                names.add(entry.getFilename());
            }
        }
        return names;
    }

    /**
     * 关闭通道及其会话
     */
    public static void close(ChannelSftp channel) {
        if (channel == null) {
            return;
        }
        try {
            // The session is taken before the channel disconnects so it can still be closed
            // afterwards; a failure is only logged, so close does not throw.
            Session session = channel.getSession();
            channel.disconnect();
            session.disconnect();
        } catch (JSchException e) {
            logger.error("关闭SFTP连接出错", e);
        }
    }
}
