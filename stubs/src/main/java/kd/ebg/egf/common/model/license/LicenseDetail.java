// Stand-in for the EBG framework's (kd.ebg.egf) licensed item (one module, one bank version) as the licence server
// reports it; none exist here (see kd.ebg.egf.common.license). Only the members AQAP calls.
package kd.ebg.egf.common.model.license;

import java.io.Serializable;
import java.util.Date;

public class LicenseDetail implements Serializable {

    private String moduleCode;
    private String moduleName;
    private String bankVersion;
    private Date createtime;

    public String getModuleCode() { return moduleCode; }
    public void setModuleCode(String moduleCode) { this.moduleCode = moduleCode; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public String getBankVersion() { return bankVersion; }
    public void setBankVersion(String bankVersion) { this.bankVersion = bankVersion; }
    public Date getCreatetime() { return createtime; }
    public void setCreatetime(Date createtime) { this.createtime = createtime; }
}
