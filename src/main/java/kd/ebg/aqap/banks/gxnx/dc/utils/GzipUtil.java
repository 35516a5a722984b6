/*
 * Turns text into a compact transfer string and back. Encoding takes the bytes in the request
 * context's charset, gzips them and Base64-encodes the result. Decoding reverses the Base64 and
 * the gzip and returns raw bytes, so the caller chooses how to read them as text.
 */
package kd.ebg.aqap.banks.gxnx.dc.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 薪金单文件内容的压缩编码：gzip 压缩后 Base64 编码，及其逆过程
 */
public class GzipUtil {

    /**
     * 按银行字符集取字节，gzip 压缩后 Base64 编码
     */
    public static String gzipAndEncoder(String content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream before toByteArray is called below. Closing
        // writes the gzip trailer, which an earlier read would miss.
        try (OutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(content.getBytes(RequestContextUtils.getCharset()));
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件内容压缩失败", "GzipUtil_0", "ebg-aqap-banks-gxnx-cmp"), e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Base64 解码后 gzip 解压；内容为空时返回 null
     */
    public static byte[] ungzipAndEncoder(String content) {
        // Null or empty input returns null without decoding.
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped input still decodes.
        try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(content)))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. With a non-empty buffer it otherwise returns at
            // least one byte, so the loop copies the whole stream.
            for (int n; (n = gzip.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件内容解压失败", "GzipUtil_1", "ebg-aqap-banks-gxnx-cmp"), e);
        }
    }
}
