// Stand-in for the EBG framework's (kd.ebg.egf) logging context: puts the job's ids from EBContext into the slf4j MDC.
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;

import org.slf4j.MDC;

public class MDCUtil {

    private static final String[] BANK_KEYS = {"bankVersionID", "bankLoginID"};
    private static final String[] BUSINESS_KEYS = {"customID", "bizName", "subBizName", "bizSeqID", "requestSeqID",
            "logBizSeqID", "logRequestSeqID", "bussiness_type", "schedule", "scheduleLog"};

    public static void initMDC() {
        EBContext context = EBContext.getContext();
        if (context != null) {
            initMDC(context);
        }
    }

    public static void initMDC(EBContext context) {
        put("customID", context.getCustomID());
        put("bankVersionID", context.getBankVersionID());
        put("bankLoginID", context.getBankLoginID());
        put("bizName", context.getBizName());
        put("subBizName", context.getSubBizName());
        put("bizSeqID", context.getBizSeqID());
        put("requestSeqID", context.getRequestSeqID());
        put("logBizSeqID", context.getLogBizSeqID());
        put("logRequestSeqID", context.getLogRequestSeqID());
    }

    public static void initBizLogMDC(BizLogType type) {
        MDC.put("bizLogType", type.getName());
        BizLogFiles.route(type.getName());
    }

    public static void clearBankMDC() {
        for (String key : BANK_KEYS) {
            MDC.remove(key);
        }
    }

    public static void clearBussinessMDC() {
        clearBankMDC();
        for (String key : BUSINESS_KEYS) {
            MDC.remove(key);
        }
    }

    private static void put(String key, String value) {
        if (value == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, value);
        }
    }
}
