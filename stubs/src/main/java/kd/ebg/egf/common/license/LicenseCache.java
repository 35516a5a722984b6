// Stand-in for the EBG framework's (kd.ebg.egf) cache of the licences fetched from the vendor's licence server. There is
// no licence server here, so the tenant holds no licence: the infos are always empty.
package kd.ebg.egf.common.license;

public class LicenseCache {

    public static TenantInfo getTenant() {
        return new TenantInfo();
    }

    public static TenantInfo getTenantForNote() {
        return new TenantInfo();
    }
}
