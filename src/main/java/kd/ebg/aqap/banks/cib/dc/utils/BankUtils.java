/*
 * Classifies a payment's purpose from its use code and localized use label, hashes files to MD5
 * hex, uploads a file through the bank library after pointing its global settings at this
 * request's bank endpoint, and builds a per-customer storage directory. The three purpose checks
 * accept only use code "-1"; any other code throws a service exception instead of returning false.
 * isTransUp builds on isTransfer, so a label must be one of the two transfer labels before its
 * direction is read.
 */
package kd.ebg.aqap.banks.cib.dc.utils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import netbank.firm.base.SystemProperty;
import netbank.firm.service.FileService;

import org.springframework.util.ReflectionUtils;

public class BankUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankUtils.class);
    /**
     * Lowercase hex characters indexed by a nibble value 0–15, used by byteToHexString.
     */
    public static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public BankUtils() {
    }

    /**
     * Returns true when the use label equals, ignoring case, either localized label BankUtils_0 or
     * BankUtils_1; a null label gives false, because equalsIgnoreCase(null) is false.
     */
    public static boolean isTransfer(PaymentInfo paymentInfo) throws EBServiceException {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCn();
        if ("-1".equalsIgnoreCase(useCode)) {
            return ResManager.loadKDString("\u8d44\u91d1\u4e0a\u5212", "BankUtils_0", "ebg-aqap-banks-cib-dc", new Object[0]).equalsIgnoreCase(useCn) || ResManager.loadKDString("\u8d44\u91d1\u4e0b\u62e8", "BankUtils_1", "ebg-aqap-banks-cib-dc", new Object[0]).equalsIgnoreCase(useCn);
        } else {
            // The %S conversion in String.format upper-cases the argument, so a use code "ab"
            // appears as "AB" in the message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("\u5c1a\u672a\u5b9e\u73b0\u4ed8\u6b3e\u7528\u9014\u7edf\u4e00\u7f16\u7801%S", "BankUtils_7", "ebg-aqap-banks-cib-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * Returns true for the BankUtils_0 label and false for the BankUtils_1 label; any other label
     * throws, unlike isTransfer, which returns false.
     */
    public static boolean isTransUp(PaymentInfo paymentInfo) throws EBServiceException {
        String useCode = paymentInfo.getUseCode();
        String useCn = paymentInfo.getUseCn();
        if ("-1".equalsIgnoreCase(useCode)) {
            // The use-code test inside isTransfer has already passed here, so this call only
            // rejects labels outside the two transfer labels.
            if (!isTransfer(paymentInfo)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u5f00\u53d1\u9519\u8bef,\u4e0d\u662f\u8d44\u91d1\u4e0a\u5212,\u4e5f\u4e0d\u662f\u8d44\u91d1\u4e0b\u62e8", "BankUtils_3", "ebg-aqap-banks-cib-dc", new Object[0]));
            } else {
                return ResManager.loadKDString("\u8d44\u91d1\u4e0a\u5212", "BankUtils_0", "ebg-aqap-banks-cib-dc", new Object[0]).equalsIgnoreCase(useCn);
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("\u5c1a\u672a\u5b9e\u73b0\u4ed8\u6b3e\u7528\u9014\u7edf\u4e00\u7f16\u7801%s", "BankUtils_8", "ebg-aqap-banks-cib-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    /**
     * True only when the label equals the localized BankUtils_4 label, ignoring case.
     */
    public static boolean isSalary(PaymentInfo paymentInfo) throws EBServiceException {
        if ("-1".equalsIgnoreCase(paymentInfo.getUseCode())) {
            return ResManager.loadKDString("\u5de5\u8d44", "BankUtils_4", "ebg-aqap-banks-cib-dc", new Object[0]).equalsIgnoreCase(paymentInfo.getUseCn());
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("\u5c1a\u672a\u5b9e\u73b0\u4ed8\u6b3e\u7528\u9014\u7edf\u4e00\u7f16\u7801%s", "BankUtils_8", "ebg-aqap-banks-cib-dc", new Object[0]), paymentInfo.getUseCode()));
        }
    }

    @Deprecated
    public static String uploadFile(File file) throws Exception {
        FileService service = new FileService();
        IParameter parameter = RequestContextUtils.getParameter();
        SystemProperty s = SystemProperty.getInstance();
        Class c = ((Object) s).getClass();
        // the library keeps its settings in a private field, overwritten here via reflection
        Field f = c.getDeclaredField("systProps");
        ReflectionUtils.makeAccessible(f);
        Properties properties = (Properties)f.get(s);
        properties.setProperty("proxy.host", parameter.getBankParameter("ip"));
        properties.setProperty("proxy.port", parameter.getBankParameter("fileport"));
        properties.setProperty("file.receive.path", parameter.getBankParameter("contractPath"));
        // The Properties object was changed in place above, so this stores the same reference
        // back.
        f.set(s, properties);
        logger.info("上传文件：" + JSON.toJSONString(properties));
        return service.uploadFile("101", file);
    }

    /**
     * Streams the file through MD5 in 2048-byte chunks and returns 32 lowercase hex characters; an
     * empty file yields the digest of empty input, and any exception, including a missing file, is
     * logged and turns into null, which callers must handle.
     */
    public static String getMD5(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            // Hand-written resource handling: an error from the body stays primary and a close
            // failure is attached to it as suppressed; on normal exit a close failure reaches the
            // outer catch and the method returns null.
            Throwable primaryError = null;

            String result;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[2048];
                int length = -1;
                long s = System.currentTimeMillis();

                while((length = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, length);
                }

                byte[] b = md.digest();
                result = byteToHexString(b);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (fis != null) {
                    if (primaryError != null) {
                        try {
                            fis.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        fis.close();
                    }
                }

            }

            return result;
        } catch (Exception e) {
            logger.error("md5异常", e);
            return null;
        }
    }

    /**
     * Reads exactly 16 bytes, the MD5 digest length, into 32 characters; fewer bytes throw
     * ArrayIndexOutOfBoundsException and extra bytes are ignored.
     */
    private static String byteToHexString(byte[] tmp) {
        char[] str = new char[32];
        int k = 0;

        for(int i = 0; i < 16; ++i) {
            byte byte0 = tmp[i];
            // The byte widens to a sign-extended int, and the & 15 after the shift drops the extra
            // bits: byte 0xA5 (-91) gives high nibble 10 ('a') and low nibble 5 ('5'), so "a5".
            str[k++] = hexDigits[byte0 >>> 4 & 15];
            str[k++] = hexDigits[byte0 & 15];
        }

        String s = new String(str);
        return s;
    }

    /**
     * Returns user.dir/cib/<customID> and creates it first if absent; with user.dir "/opt/app" and
     * customID "C1" the result is "/opt/app/cib/C1", and a null customID becomes the literal
     * segment "null".
     */
    public static String getBankVersionConfigPath() {
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        String storageRootPath = System.getProperty("user.dir");
        checkAndCreatePath(storageRootPath + File.separator + "cib" + File.separator + customID);
        return storageRootPath + File.separator + "cib" + File.separator + customID;
    }

    /**
     * Exceptions thrown by mkdirs are wrapped in a service exception that carries the path.
     */
    private static void checkAndCreatePath(String path) {
        File file = FileCommonUtils.getFileByPath(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("创建路径: %s发生异常", "BankUtils_9", "ebg-aqap-banks-cib-dc", new Object[0]), path), e);
            }
        }
    }
}
