// Stand-in for the EBG framework's (kd.ebg.egf) stream helpers for bank communication; text is in the bank login's
// charset unless one is given.
package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class IOUtils {

    public static void closeOutputStreamQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
            // already closed or broken: nothing to release
        }
    }

    public static void closeInputStreamQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
            // already closed or broken: nothing to release
        }
    }

    /** Writes the whole message and closes the stream, which ends the request. */
    public static void sendFully(OutputStream out, String message) {
        try {
            out.write(message.getBytes(RequestContextUtils.getCharset()));
            out.flush();
            out.close();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("send failed: " + e.getMessage(), e);
        }
    }

    public static String readFully(InputStream in) {
        return readFully(in, RequestContextUtils.getCharset());
    }

    /** Reads until the end of the stream. */
    public static String readFully(InputStream in, String charset) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("receive failed: " + e.getMessage(), e);
        }
    }
}
