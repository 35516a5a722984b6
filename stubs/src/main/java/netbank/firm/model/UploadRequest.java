// Stand-in for the CIB file-transfer SDK's (netbank.firm) upload request: the transfer type (101: a file for the bank)
// and the file's name, the first message of an upload.
package netbank.firm.model;

public class UploadRequest extends FileMessage {

    public UploadRequest(String type, String fileName) {
        super(UPLOAD, type + "\t" + fileName, new byte[0]);
    }
}
