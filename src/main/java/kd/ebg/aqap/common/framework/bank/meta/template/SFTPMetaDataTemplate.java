/*
 * Supplies the front group of bank login entries for plugins that exchange files over SFTP: server
 * address, port, user name, password, upload and download directories, and timeout. The other
 * groups come from BankMetaDataCollector's shared assembly through getBankLoginConfig.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 经 SFTP 文件交换直连的银行版本模板：SFTP 服务器地址、端口、用户、密码、上传与下载目录
 */
public abstract class SFTPMetaDataTemplate extends BaseMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return BankMetaDataCollector.collectLoginConfigs(this);
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // All defaults are fixed except timeout, which is read at call time from the inherited
        // field. Address and user start blank, the port starts at 22 and is integer-only up to
        // 65535, both directories start at the root /, and the timeout entry is integer-only. The
        // keys reuse ip and exchangePort as in the front-machine template, while the account and
        // directory entries use ftp_ prefixed keys. Only the password entry passes true as its
        // last flag and calls set2password.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge("SFTP服务器地址", "SFTPMetaDataTemplate_0", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行SFTP服务器的IP地址或域名", "SFTPMetaDataTemplate_1", "ebg-aqap-common"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort", new MultiLangEnumBridge("SFTP端口号", "SFTPMetaDataTemplate_2", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行SFTP服务器端口，通常为22", "SFTPMetaDataTemplate_3", "ebg-aqap-common"), "22", false, false)
                        .set2Integer().set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("ftp_user_name", new MultiLangEnumBridge("SFTP用户名", "SFTPMetaDataTemplate_4", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行分配的SFTP用户名", "SFTPMetaDataTemplate_5", "ebg-aqap-common"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("ftp_password", new MultiLangEnumBridge("SFTP密码", "SFTPMetaDataTemplate_6", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行分配的SFTP密码", "SFTPMetaDataTemplate_7", "ebg-aqap-common"), "", false, true)
                        .set2password(),
                BankLoginConfigUtil.getMlBankLoginConfig("ftp_upload_path", new MultiLangEnumBridge("上传目录", "SFTPMetaDataTemplate_8", "ebg-aqap-common"),
                        new MultiLangEnumBridge("付款等请求文件上传到SFTP服务器的目录", "SFTPMetaDataTemplate_9", "ebg-aqap-common"), "/", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("ftp_download_path", new MultiLangEnumBridge("下载目录", "SFTPMetaDataTemplate_10", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行结果与明细文件在SFTP服务器上的目录", "SFTPMetaDataTemplate_11", "ebg-aqap-common"), "/", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("超时设置(单位：分钟)", "SFTPMetaDataTemplate_12", "ebg-aqap-common"),
                        new MultiLangEnumBridge("连接与读写超时", "SFTPMetaDataTemplate_13", "ebg-aqap-common"), String.valueOf(timeout), false, false)
                        .set2Integer());
    }
}
