// Stand-in for the EBG framework's (kd.ebg.egf) licence file uploaded by a tenant (old licence scheme).
package kd.ebg.egf.common.model.license;

import java.io.Serializable;

public class LicenseFile implements Serializable {

    private String customId;
    private String content;

    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
