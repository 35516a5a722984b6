/*
 * Chooses the FileHelper that builds and parses batch-pay files for a configured file type name,
 * compared without regard to case.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import kd.ebg.aqap.banks.ccb.dc.BankBusinessConfig;

public class FileHelperFactory {

    public static FileHelper createFileHelper(String type) {
        // The old-template setting wins over any type name.
        if (BankBusinessConfig.isUseOldTemplate()) {
            return new FileHelper4OldTemplate();
        }
        if ("sichuan".equalsIgnoreCase(type)) {
            return new FileHelper4Sichuan();
        } else if ("shanghai".equalsIgnoreCase(type)) {
            return new FileHelper4Shanghai();
        } else if ("guangdong".equalsIgnoreCase(type)) {
            return new FileHelper4Guangdong();
        } else if ("guangdong_new".equalsIgnoreCase(type)) {
            return new FileHelper4NewGuangdong();
        }
        // An unrecognized type, including null, gets the old-template helper.
        return new FileHelper4OldTemplate();
    }
}
