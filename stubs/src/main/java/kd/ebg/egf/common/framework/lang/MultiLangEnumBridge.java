// Stand-in for the EBG framework's (kd.ebg.egf) multi-language text: a text with its resource key and project.
package kd.ebg.egf.common.framework.lang;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {

    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return description == null ? null : ResManager.loadKDString(description, resourceID, systemType);
    }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getResourceID() { return resourceID; }
    public void setResourceID(String resourceID) { this.resourceID = resourceID; }
    public String getSystemType() { return systemType; }
    public void setSystemType(String systemType) { this.systemType = systemType; }
}
