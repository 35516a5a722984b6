// Stand-in for the EBG framework's (kd.ebg.egf) protection of uploaded certificate and key files: the stand-in's
// certificate store keeps a file as uploaded (Base64 in aqap_bd_cert.bank_config_value_tag), so its bytes come back as they are.
package kd.ebg.egf.common.utils;

public class DesUtil {

    public static byte[] decryptProxyCert(byte[] fileBytes, String customID, int cipherVersion, String certID) {
        return fileBytes;
    }
}
