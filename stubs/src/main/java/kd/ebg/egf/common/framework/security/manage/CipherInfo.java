// Stand-in for the EBG framework's (kd.ebg.egf) stored cipher text split into its format version and Base64 data.
package kd.ebg.egf.common.framework.security.manage;

public class CipherInfo {

    private int cipherVersion;
    private String cipherData;
    private byte[] fileBytes;

    public int getCipherVersion() { return cipherVersion; }
    public void setCipherVersion(int cipherVersion) { this.cipherVersion = cipherVersion; }
    public String getCipherData() { return cipherData; }
    public void setCipherData(String cipherData) { this.cipherData = cipherData; }
    public byte[] getFileBytes() { return fileBytes; }
    public void setFileBytes(byte[] fileBytes) { this.fileBytes = fileBytes; }
}
