// Stand-in for the EBG framework's (kd.ebg.egf) licence held by a tenant: the licensed modules.
package kd.ebg.egf.common.license;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.model.license.LicenseDetail;

public class TenantInfo {

    private final List<LicenseDetail> infos = new ArrayList<>();

    public List<LicenseDetail> getInfos() {
        return infos;
    }
}
