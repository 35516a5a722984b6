// Stand-in for the EBG framework's (kd.ebg.egf) certificate kinds as stored in the cert tables.
package kd.ebg.egf.common.constant;

public enum CertType {

    PLATEFORM_CER("plateform"),
    BANKLOGIN_CER("banklogin"),
    ACNT_CER("acnt"),
    CA_CER("ca");

    private final String type;

    CertType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
