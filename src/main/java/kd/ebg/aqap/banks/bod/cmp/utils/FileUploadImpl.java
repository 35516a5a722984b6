/*
 * Uploads a string as a named file to the bank using the same framed command protocol. process
 * runs three exchanges in order: a put command announcing the name and the content's byte length,
 * then the content itself, then quit. The type field chooses which frame pack builds. parse only
 * checks the status, and a failing step throws a service exception.
 */
package kd.ebg.aqap.banks.bod.cmp.utils;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.file.AbstractFileImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class FileUploadImpl extends AbstractFileImpl {

    private String type = "";
    private String fileName;
    private String fileContent;

    public FileUploadImpl(String fileName, String fileContent) {
        this.fileName = fileName;
        this.fileContent = fileContent;
    }

    @Override
    public String pack() {

        if ("uploadFileName".equalsIgnoreCase(type)) {
            StringBuilder sb = new StringBuilder();
            sb.append("put ");
            sb.append(fileName);
            // The announced length is measured with the charSet bank parameter, while frame
            // headers use the request charset.
            sb.append(" 0 ");
            sb.append(BOD_CMPUtils.getStringAbusolteLength(fileContent));
            return getBODFileContent(sb.toString());
        } else if ("uploadFile".equalsIgnoreCase(type)) {
            return getBODFileContent(fileContent);
        }

        // Any other type yields a fixed quit frame.
        return "000000000600quit";
    }

    @Override
    public String parse(String responseStr) {
        boolean flag = false;
        if (StringUtils.isNotEmpty(responseStr)) {
            // Success means characters 12 to 13 of the reply read "ok"; a null or empty reply
            // counts as failure.
            String temp = responseStr.substring(12, 14);
            flag = StringUtils.isNotEmpty(temp) && "ok".equalsIgnoreCase(temp);

        }
        return String.valueOf(flag);
    }

    public void doUploadFileName() {
        setType("uploadFileName");
        String result = doBiz();
        if (!Boolean.parseBoolean(result)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传文件名请求失败", "FileUploadImpl_0", "ebg-aqap-banks-bod-cmp", new Object[0]));
        }
    }

    private void doUploadFile() {
        setType("uploadFile");
        String result = doBiz();

        if (!Boolean.parseBoolean(result)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传文件请求失败", "FileUploadImpl_1", "ebg-aqap-banks-bod-cmp", new Object[0]));
        }
    }

    private void doQuit() {
        setType("quit");
        String result = doBiz();
        if (!Boolean.parseBoolean(result)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("退出上传请求失败", "FileUploadImpl_2", "ebg-aqap-banks-bod-cmp", new Object[0]));
        }
    }

    /**
     * The content frame follows the announcement of its name and length, so the order of these
     * three calls must stay as it is.
     */
    public void process() {
        doUploadFileName();
        doUploadFile();
        doQuit();
    }

    /**
     * 将发送内容进行拼装处理，不足10位补空格
     *
     * @param content 发送的文件内容
     */
    private String getBODFileContent(String content) {

        String temp = "00" + content;//将content转化为字节后，长度为它的长度+2
        // The header is the byte length of "00" plus the content, left-aligned and padded with
        // spaces to 10 characters; e.g. content "abc" gives "5" followed by nine spaces, then
        // "00abc".
        StringBuilder headerLengthString = new StringBuilder(String.valueOf(getContentLength(temp)));
        int headerLength = headerLengthString.length();
        if (headerLength < 10) {
            for (int i = 0; i < 10 - headerLength; i++) {
                headerLengthString.append(" ");
            }
        }
        // A header that is already 10 or more digits long is used without padding.
        return headerLengthString + temp;

    }

    /**
     * 获取字符串按当前字符集编码后的字节长度
     */
    private int getContentLength(String str) {
        int length = 0;
        try {
            String encode = RequestContextUtils.getCharset();
            length = str.getBytes(encode).length;
            return length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Must be set before each exchange, since pack reads it to pick the frame.
     */
    public void setType(String type) {
        this.type = type;
    }
}
