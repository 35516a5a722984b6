// Stand-in for the EBG framework's (kd.ebg.egf) AES helper for stored secrets: encrypts as AESCipherSecurity does.
package kd.ebg.egf.common.utils;

import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;

public class AESUtil {

    public static String encrypt(String plain) {
        return new AESCipherSecurity().encrypt(plain);
    }
}
