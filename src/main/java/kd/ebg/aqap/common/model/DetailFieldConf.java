/*
 * Mutable bean pairing a bank version and a detail interface name with the field configuration
 * text for that pair; fieldConf is a plain String that this class neither parses nor checks.
 */
package kd.ebg.aqap.common.model;

/**
 * 银行版本某个明细接口的字段模板配置
 */
public class DetailFieldConf {

    private String bankVersion;
    private String interfaceName;
    private String fieldConf;

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getFieldConf() {
        return fieldConf;
    }

    public void setFieldConf(String fieldConf) {
        this.fieldConf = fieldConf;
    }
}
