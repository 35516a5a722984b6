/*
 * Gives each certificate source an explicit integer through getSource. SYSTEM is stored as 1, and
 * it is the only constant.
 */
package kd.ebg.aqap.common.model.constant;

/**
 * 证书来源（实体 aqap_bd_cert 的 cert_source）
 */
public enum CertSource {
    SYSTEM(1);

    private final int source;

    CertSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
