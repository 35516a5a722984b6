// Stand-in for the EBG framework's (kd.ebg.egf) licence modules; only the member AQAP calls.
package kd.ebg.egf.common.license;

public enum EbgLicenseModuleEnum {
    NOTE("note");

    private final String moduleCode;

    EbgLicenseModuleEnum(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleCode() {
        return moduleCode;
    }
}
