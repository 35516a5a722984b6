// Stand-in for the Cosmic platform's file name helper (kd.bos): where a tenant's attachment is stored.
package kd.bos.util;

public class FileNameUtils {

    public static String getAttachmentFileName(String tenantId, String accountId, String folder, String fileName) {
        return "/" + tenantId + "/" + accountId + "/" + folder + "/" + fileName;
    }
}
