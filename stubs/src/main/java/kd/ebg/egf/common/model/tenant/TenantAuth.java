// Stand-in for the EBG framework's (kd.ebg.egf) tenant certificate details read from an uploaded X.509 certificate.
package kd.ebg.egf.common.model.tenant;

import java.io.Serializable;
import java.time.LocalDateTime;

public class TenantAuth implements Serializable {

    private String certificateName;
    private String commonName;
    private String organization;
    private String publicKey;
    private LocalDateTime expireTime;

    public String getCertificateName() { return certificateName; }
    public void setCertificateName(String certificateName) { this.certificateName = certificateName; }
    public String getCommonName() { return commonName; }
    public void setCommonName(String commonName) { this.commonName = commonName; }
    public String getOrganization() { return organization; }
    public void setOrganization(String organization) { this.organization = organization; }
    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public LocalDateTime getExpireTime() { return expireTime; }
    public void setExpireTime(LocalDateTime expireTime) { this.expireTime = expireTime; }
}
