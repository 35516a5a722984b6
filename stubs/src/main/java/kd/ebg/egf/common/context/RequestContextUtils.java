// Stand-in for the EBG framework's (kd.ebg.egf) static access to the current EBContext's bank parameters.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.conf.IParameter;

public class RequestContextUtils {

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static IParameter getParameter() {
        return EBContext.getContext().getParameter();
    }

    public static String getBankParameterValue(String key) {
        return getParameter().getBankParameter(key);
    }

    public static String getCharset() {
        EBContext context = EBContext.getContext();
        String charset = context.getCharsetName();
        if (charset == null || charset.isEmpty()) {
            charset = context.getParameter().getBankParameter("charset");
        }
        return charset == null || charset.isEmpty() ? "UTF-8" : charset;
    }

    public static String getCustomId() {
        return EBContext.getContext().getCustomID();
    }

    public static String getRunningParam(String key) {
        return EBContext.getContext().getRunningParams().get(key);
    }

    public static void setRunningParam(String key, String value) {
        EBContext.getContext().getRunningParams().put(key, value);
    }
}
