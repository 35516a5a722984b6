// Stand-in for the EBG framework's (kd.ebg.egf) tenant service over TenantRespository (entity aqap_tenants).
package kd.ebg.egf.common.framework.service.tenant;

import kd.ebg.egf.common.repository.tenant.TenantRespository;

public class TenantService {

    private final TenantRespository repository = new TenantRespository();

    /** Whether the customer is a registered tenant of the JDY / YKJ small-business clouds (customer no. "JDY…" / "YKJ…"). */
    public boolean isJDY(String customId) {
        return customId != null && (customId.startsWith("JDY") || customId.startsWith("YKJ"))
                && repository.findByCustomNo(customId) != null;
    }
}
