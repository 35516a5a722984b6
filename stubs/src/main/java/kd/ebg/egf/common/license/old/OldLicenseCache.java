// Stand-in for the EBG framework's (kd.ebg.egf) cache of licences from old licence files. No licence is held here: the
// infos are always empty.
package kd.ebg.egf.common.license.old;

import kd.ebg.egf.common.license.TenantInfo;

public class OldLicenseCache {

    public static TenantInfo getTenant() {
        return new TenantInfo();
    }
}
