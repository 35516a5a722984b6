/*
 * Holds, in final fields, the inputs for one self-signed certificate and its JKS keystore: alias,
 * keystore and key passwords, subject name parts, validity start and length, and output path.
 * DigitalCertificateGenerator reads it to build the certificate subject and validity window and to
 * write the keystore file.
 */
package kd.ebg.aqap.formplugin.ca.bean;

import java.util.Date;

/**
 * 自签名证书及其密钥库（JKS）的参数：别名、口令、证书主题（CN、OU、O、L、ST、C）、生效日期、有效天数、密钥库路径
 */
public class KeyStoreInfo {

    private final String alias;
    private final String storePass;
    private final String keyPass;
    private final String cn;
    private final String ou;
    private final String o;
    private final String l;
    private final String st;
    private final String c;
    private final Date start;
    /**
     * Number of days added to start to get the certificate end date.
     */
    private final int validityDays;
    private final String keystorePath;

    public KeyStoreInfo(String alias, String storePass, String keyPass, String cn, String ou, String o, String l, String st, String c,
                        Date start, int validityDays, String keystorePath) {
        this.alias = alias;
        this.storePass = storePass;
        this.keyPass = keyPass;
        this.cn = cn;
        this.ou = ou;
        this.o = o;
        this.l = l;
        this.st = st;
        this.c = c;
        this.start = start;
        this.validityDays = validityDays;
        this.keystorePath = keystorePath;
    }

    public String getAlias() {
        return alias;
    }

    public String getStorePass() {
        return storePass;
    }

    public String getKeyPass() {
        return keyPass;
    }

    /**
     * 证书主题，如 CN=名称,OU=部门,O=组织,L=城市,ST=省份,C=国家
     */
    public String getSubject() {
        // Values are inserted as they are, so a null part appears as the literal text null in the
        // name.
        return "CN=" + cn + ",OU=" + ou + ",O=" + o + ",L=" + l + ",ST=" + st + ",C=" + c;
    }

    public Date getStart() {
        return start;
    }

    public int getValidityDays() {
        return validityDays;
    }

    public String getKeystorePath() {
        return keystorePath;
    }
}
