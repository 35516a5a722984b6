/*
 * Maps a bank version to a certificate type: the three listed versions get the platform type, any
 * other, null included, the CA type.
 */
package kd.ebg.aqap.formplugin.plugin.util;

import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.common.model.constant.CertTypeEnum;

/**
 * 证书类别：开放平台银行（证书由平台签发）为平台证书，其他银行为 CA 证书
 */
public class CertTypeUtil {

    private static final List<String> PLATFORM_BANKS = Arrays.asList("CMB_OPA", "PAB_OPA", "GDB_OPB");

    public static int getCertType(String bankVersion) {
        return PLATFORM_BANKS.contains(bankVersion) ? CertTypeEnum.PLATEFORM.getType() : CertTypeEnum.CA.getType();
    }
}
