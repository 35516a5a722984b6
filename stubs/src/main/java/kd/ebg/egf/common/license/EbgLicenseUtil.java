// Stand-in for the EBG framework's (kd.ebg.egf) licence check against the vendor's licence server. There is no licence
// server here and no licence is held: every check answers the refusal; no key, setting, date or class makes one pass.
package kd.ebg.egf.common.license;

import kd.bos.dataentity.resource.ResManager;

public class EbgLicenseUtil {

    /** The refusal message (never blank): blank would mean "licensed". */
    public static String checkLicenseValid(String customId, String bizType, String bankLoginId) {
        return String.format(ResManager.loadKDString("租户[%1$s]未取得银企云许可，业务[%2$s]（前置机[%3$s]）不可用：本环境没有许可服务器。",
                "EbgLicenseUtil_0", "ebg-egf-common"), customId, bizType, bankLoginId);
    }
}
