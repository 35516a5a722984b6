/*
 * Downloads a named file from the bank in fixed blocks over a framed command protocol and returns
 * its content as one string. process first sends a SIZE command to learn the file size, then
 * repeats GET commands from the current offset until the offset reaches that size, and finally
 * sends quit. The type field selects which command pack builds and how parse reads the reply,
 * while fileSize, offset and fileContent carry state from one exchange to the next. Any step whose
 * result is not "true" throws a service exception.
 */
package kd.ebg.aqap.banks.bod.cmp.utils;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.file.AbstractFileImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class FileDownloadImpl extends AbstractFileImpl {

    private String type = "";
    private String fileName;
    private long fileSize;
    private long offset;
    private String fileContent;
    /**
     * Number of bytes asked for in each GET, e.g. "GET a.txt 0 10240" for the first block.
     */
    private static final int block = 10240;

    public FileDownloadImpl(String fileName) {
        this.fileName = fileName;
        this.fileSize = 0;
        this.offset = 0;
    }

    @Override
    public String pack() {
        String content = "";
        if ("getFileSize".equalsIgnoreCase(type)) {
            StringBuilder sb = new StringBuilder();
            sb.append("SIZE ");
            sb.append(fileName);
            content = sb.toString();
        } else if ("downloadFile".equalsIgnoreCase(type)) {
            StringBuilder sb = new StringBuilder();
            sb.append("GET ");
            sb.append(fileName);
            sb.append(' ');
            sb.append(offset);
            sb.append(' ');
            sb.append(block);
            content = sb.toString();
        } else {
            // Any other type, including the initial empty one, produces the quit command.
            content = "quit";
        }
        return getDownloadCommand(content);
    }

    @Override
    public String parse(String responseStr) {

        boolean flag = false;
        if (StringUtils.isNotEmpty(responseStr)) {

            // The reply starts with a 10-character length header, and its characters 12 to 13 must
            // read "ok" for success.
            String temp = responseStr.substring(12, 14);
            flag = StringUtils.isNotEmpty(temp) && "ok".equalsIgnoreCase(temp);

            long dataLen = getDataLen(responseStr.substring(0, 10));
            long size;
            if (flag) {
                int start = 15;//截取文件大小的字符串从下标15开始
                // With a header of 20, the size field is read from index 15 up to index 28.
                int end = (int) (10 + dataLen - 2);
                String sizeStr = responseStr.substring(start, end);
                size = Long.parseLong(sizeStr);
            } else {
                size = 0;
            }

            if ("getFileSize".equalsIgnoreCase(type)) {
                this.fileSize = size;
            } else if ("downloadFile".equalsIgnoreCase(type)) {
                // The offset only advances when the reported block still fits inside the known
                // file size.
                if (fileSize >= size + offset) {
                    offset += size;
                }

                // Block data begins 22 characters past the header length, e.g. at index 42 when
                // the header reads 20.
                String content = responseStr.substring((int) dataLen + 22);
                addFileContent(content);
            }
        }
        return String.valueOf(flag);
    }

    public String process() {
        getFileSize();
        boolean flag;
        do {
            flag = downloadFile();
        } while (flag);
        doQuit();
        return fileContent;
    }

    /**
     * 去掉报文头前导零后解析数据长度
     */
    private long getDataLen(String head) {
        String dataLen = head.substring(0, 10);
        int flag = 0;
        for (int i = 0; i < dataLen.length(); i++) {
            if (dataLen.charAt(i) != '0') {
                flag = i;
                break;
            }
        }
        if (flag == 10) {
            return 0;
        }
        // Leading zeros are skipped, so "0000000123" starts at index 7 and parses to 123; an
        // all-zero header leaves the start at 0 and parses as 0.
        long len = Long.parseLong(dataLen.substring(flag, 10));
        return len;
    }

    private void getFileSize() {
        setType("getFileSize");
        fileSize = 0;
        String result = doBiz();
        if (Boolean.parseBoolean(result)) {
            return;
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取文件大小请求失败", "FileDownloadImpl_0", "ebg-aqap-banks-bod-cmp", new Object[0]));
    }

    private boolean downloadFile() {
        setType("downloadFile");
        String result = doBiz();

        if (Boolean.parseBoolean(result)) {
            // Keeps the loop in process running while bytes remain beyond the current offset.
            return fileSize > offset;//是否继续下载
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("下载文件请求失败", "FileDownloadImpl_1", "ebg-aqap-banks-bod-cmp", new Object[0]));
    }

    private void doQuit() {
        setType("quit");
        String result = doBiz();
        if (!Boolean.parseBoolean(result)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("退出下载失败", "FileDownloadImpl_2", "ebg-aqap-banks-bod-cmp", new Object[0]));
        }
    }

    /**
     * 在命令前拼接长度头，不足10位补空格
     */
    private String getDownloadCommand(String content) {
        // The length counts the two leading zeros, so "quit" is sent as "6" plus nine spaces, then
        // "00quit".
        String temp = "00" + content;
        StringBuilder builder = new StringBuilder();
        builder.append(getContentLength(temp));
        String headerLengthString = builder.toString();
        int headerLength = headerLengthString.length();
        if (headerLength < 10) {
            for (int i = 0; i < 10 - headerLength; i++) {
                builder.append(" ");
            }
        }
        builder.append(temp);
        return builder.toString();
    }

    /**
     * 获取字符串按当前字符集编码后的字节长度
     */
    private int getContentLength(String str) {
        int length = 0;
        try {
            // Uses the current request charset, so a multi-byte character counts as more than one.
            String encode = RequestContextUtils.getCharset();
            length = str.getBytes(encode).length;
            return length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addFileContent(String partContent) {
        StringBuilder sb = new StringBuilder();
        // A null buffer, as before the first block arrives, is treated as empty.
        if (fileContent != null) {
            sb.append(fileContent);
        }
        sb.append(partContent);

        this.fileContent = sb.toString();
    }
}
