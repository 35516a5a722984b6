/*
 * Checks an identification code only for requests whose client name equals a localized client
 * label, ignoring case. Such a code passes when it equals the Base64 encoding of the customer id
 * joined with any configured datacenter id. Requests from any other client defer to the superclass
 * implementation, which was built with the next handler given to the constructor.
 */
package kd.ebg.aqap.mservice.boot.handler.filter;

import java.util.Base64;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.egf.common.utils.string.StrUtil;

public class NextCloudIdentificationCodeHandler extends IdentificationCodeHandler {

    public NextCloudIdentificationCodeHandler(IdentificationCodeHandler next) {
        super(next);
    }

    @Override
    public boolean handleIdentificationCode(String customId, String clientName, String clientVersion, String identificationCode) {
        if (ResManager.loadKDString("金蝶下一代云ERP", "NextCloudIdentificationCodeHandler_0", "ebg-aqap-mservice", new Object[0]).equalsIgnoreCase(clientName)) {
            // the identification code is Base64(customId + datacenterId) for one of the configured datacenters
            List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
            // A null or empty datacenter list means no code can match, so the method returns
            // false.
            if (Objects.nonNull(datacenterList) && !datacenterList.isEmpty()) {
                for (String datacenterId : datacenterList) {
                    // getBytes uses the platform default charset. For example, customId "C1" with
                    // datacenter "D1" encodes the bytes of "C1D1".
                    String value = Base64.getEncoder().encodeToString((customId + datacenterId).getBytes());
                    if (StrUtil.equals(value, identificationCode)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return super.handleIdentificationCode(customId, clientName, clientVersion, identificationCode);
        }
    }

}
