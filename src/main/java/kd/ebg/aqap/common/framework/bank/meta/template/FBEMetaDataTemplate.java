/*
 * Supplies the front group of bank login entries for plugins that reach the bank through a front
 * machine: IP, port, protocol, timeout and charset, built from protected fields and localized
 * labels. The IP and port labels can be replaced through setPortDesc, or through
 * FrontConfigBuilder, which stages new labels and writes them back on build. Every other group
 * comes from BankMetaDataCollector's shared assembly.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 经银行前置机（客户端程序）直连的银行版本模板：前置机 IP、端口、协议、超时、字符集
 */
public abstract class FBEMetaDataTemplate extends BaseMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Host and port start empty, so the generated ip and port entries have blank values unless a
     * subclass sets them first.
     */
    protected String host = "";

    protected String port = "";

    /**
     * Passed through to the protocol entry by getBankFrontConfig; false unless a subclass sets it.
     */
    protected boolean isProtocolReadonly;

    private MultiLangEnumBridge mlIpName = new MultiLangEnumBridge("前置机IP地址", "FBEMetaDataTemplate_0", "ebg-aqap-common");

    private MultiLangEnumBridge mlIpDesc = new MultiLangEnumBridge("银行前置机所在服务器的IP地址", "FBEMetaDataTemplate_1", "ebg-aqap-common");

    private MultiLangEnumBridge mlPortName = new MultiLangEnumBridge("前置机端口号", "FBEMetaDataTemplate_2", "ebg-aqap-common");

    private MultiLangEnumBridge mlPortDesc = new MultiLangEnumBridge("银行前置机的服务端口", "FBEMetaDataTemplate_3", "ebg-aqap-common");

    private final MultiLangEnumBridge mlExProtocolName = new MultiLangEnumBridge("通讯协议", "FBEMetaDataTemplate_4", "ebg-aqap-common");

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return BankMetaDataCollector.collectLoginConfigs(this);
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Values and labels are read at call time, so changes made before this call show up. The
        // port entry is integer-only with an upper bound of 65535, the largest TCP port, and the
        // protocol value is upper-cased, so https becomes HTTPS.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", getMlIpName(), getMlIpDesc(), host, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort", getMlPortName(), getMlPortDesc(), port, false, false)
                        .set2Integer().set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol", getMlExProtocolName(), protocol.toUpperCase(), isProtocolReadonly, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout",
                        new MultiLangEnumBridge("超时设置(单位：分钟)", "FBEMetaDataTemplate_5", "ebg-aqap-common"), String.valueOf(timeout), false, false)
                        .set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig("charset",
                        new MultiLangEnumBridge("字符集", "FBEMetaDataTemplate_6", "ebg-aqap-common"), charset, false, false));
    }

    public MultiLangEnumBridge getMlIpName() {
        return mlIpName;
    }

    public MultiLangEnumBridge getMlIpDesc() {
        return mlIpDesc;
    }

    public MultiLangEnumBridge getMlPortName() {
        return mlPortName;
    }

    public MultiLangEnumBridge getMlPortDesc() {
        return mlPortDesc;
    }

    public MultiLangEnumBridge getMlExProtocolName() {
        return mlExProtocolName;
    }

    /**
     * Stores the number as text, so 8080 becomes "8080", the string form the port entry takes; no
     * range check happens here.
     */
    public void setPort(int port) {
        this.port = String.valueOf(port);
    }

    public void setPortDesc(String portDesc) {
        this.mlPortDesc = new MultiLangEnumBridge(portDesc, "", "");
    }

    /**
     * 改写前置机参数的名称与说明
     */
    public FrontConfigBuilder builder() {
        return new FrontConfigBuilder();
    }

    public class FrontConfigBuilder {

        /**
         * Starting values are copied from the template's current labels when the builder is
         * created; the final protocol name label is not covered by the builder.
         */
        private MultiLangEnumBridge ipName = mlIpName;
        private MultiLangEnumBridge ipDesc = mlIpDesc;
        private MultiLangEnumBridge portDesc = mlPortDesc;

        public FrontConfigBuilder ipName(MultiLangEnumBridge ipName) {
            this.ipName = ipName;
            return this;
        }

        public FrontConfigBuilder ipDesc(MultiLangEnumBridge ipDesc) {
            this.ipDesc = ipDesc;
            return this;
        }

        public FrontConfigBuilder ipDesc(String ipDesc) {
            return ipDesc(new MultiLangEnumBridge(ipDesc, "", ""));
        }

        public FrontConfigBuilder portDesc(MultiLangEnumBridge portDesc) {
            this.portDesc = portDesc;
            return this;
        }

        /**
         * The template does not change until build runs; a label that was never set on the builder
         * is written back with its captured value.
         */
        public void build() {
            mlIpName = ipName;
            mlIpDesc = ipDesc;
            mlPortDesc = portDesc;
        }
    }
}
