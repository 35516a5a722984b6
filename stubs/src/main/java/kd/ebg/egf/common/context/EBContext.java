// Stand-in for the EBG framework's (kd.ebg.egf) per-thread job context; only the members AQAP calls. initParameter loads
// the bank login's stored parameters (ip, exchangePort, charset, leaseNum, ...) into the context's parameter holder
// and takes the login's charset as the context's.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;

public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = new ThreadLocal<>();

    private long createTime;
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String bizName;
    private String subBizName;
    private String bizSeqID;
    private String requestSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String logger_batch_no;
    private String logger_detail_no;
    private String logger_bank_no;
    private boolean schedule;
    private int processFlag;
    private String exceptionMsg;
    private Throwable throwableAfterSend;
    private String charsetName;
    private boolean unitTest;
    private String unitTestData;
    private BankAcnt bankAcnt;
    private String type;
    private String proxyType;
    private boolean forceQueryDetail;
    private Map<String, String> runningParams = new HashMap<>();
    private IParameter parameter = new ParameterImpl();

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    public static void destroy() {
        CONTEXT.remove();
    }

    /** Loads the parameters of the current context's bank login. */
    public static void initParameter() {
        EBContext context = getContext();
        ParameterImpl parameter = new ParameterImpl();
        for (BankLoginConfigKVN kvn : new BankLoginConfigService().getBankLoginConfigKVNList(context.getBankLoginID(), context.getCustomID())) {
            parameter.setBankParameter(kvn.getBankConfigID(), kvn.getBankConfigValue());
        }
        context.setParameter(parameter);
        context.setCharsetName(parameter.getBankParameter("charset"));
    }

    /** Points the current context at the given bank login and loads its parameters. */
    public static void initParameter(String bankVersionID, String bankLoginID) {
        EBContext context = getContext();
        context.setBankVersionID(bankVersionID);
        context.setBankLoginID(bankLoginID);
        initParameter();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public String getBizName() { return bizName; }
    public void setBizName(String bizName) { this.bizName = bizName; }
    public String getSubBizName() { return subBizName; }
    public void setSubBizName(String subBizName) { this.subBizName = subBizName; }
    public String getBizSeqID() { return bizSeqID; }
    public void setBizSeqID(String bizSeqID) { this.bizSeqID = bizSeqID; }
    public String getRequestSeqID() { return requestSeqID; }
    public void setRequestSeqID(String requestSeqID) { this.requestSeqID = requestSeqID; }
    public String getBankRequestSeq() { return requestSeqID; }
    public String getLogBizSeqID() { return logBizSeqID; }
    public String getLogRequestSeqID() { return logRequestSeqID; }
    public String getLogger_batch_no() { return logger_batch_no; }
    public String getLogger_detail_no() { return logger_detail_no; }
    public String getLogger_bank_no() { return logger_bank_no; }
    public int getProcessFlag() { return processFlag; }
    public void setProcessFlag(int processFlag) { this.processFlag = processFlag; }
    public String getExceptionMsg() { return exceptionMsg; }
    public void setExceptionMsg(Throwable e) { this.exceptionMsg = e == null ? null : e.getMessage(); }
    public Throwable getThrowableAfterSend() { return throwableAfterSend; }
    public void setThrowableAfterSend(Throwable throwableAfterSend) { this.throwableAfterSend = throwableAfterSend; }
    public String getCharsetName() { return charsetName; }
    public void setCharsetName(String charsetName) { this.charsetName = charsetName; }
    public boolean isUnitTest() { return unitTest; }
    public void setUnitTest(boolean unitTest) { this.unitTest = unitTest; }
    public String getUnitTestData() { return unitTestData; }
    public void setUnitTestData(String unitTestData) { this.unitTestData = unitTestData; }
    public BankAcnt getBankAcnt() { return bankAcnt; }
    public BankAcnt getAcnt() { return bankAcnt; }
    public void setBankAcnt(BankAcnt bankAcnt) { this.bankAcnt = bankAcnt; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getProxyType() { return proxyType; }
    public void setProxyType(String proxyType) { this.proxyType = proxyType; }
    public boolean isForceQueryDetail() { return forceQueryDetail; }
    public void setForceQueryDetail(boolean forceQueryDetail) { this.forceQueryDetail = forceQueryDetail; }
    public Map<String, String> getRunningParams() { return runningParams; }
    public void setRunningParams(Map<String, String> runningParams) { this.runningParams = runningParams; }
    public IParameter getParameter() { return parameter; }
    public void setParameter(IParameter parameter) { this.parameter = parameter; }

    public static class Builder {

        private final EBContext c = new EBContext();

        public Builder createTime(long v) { c.createTime = v; return this; }
        public Builder customID(String v) { c.customID = v; return this; }
        public Builder bankVersionID(String v) { c.bankVersionID = v; return this; }
        public Builder bankLoginID(String v) { c.bankLoginID = v; return this; }
        public Builder bizName(String v) { c.bizName = v; return this; }
        public Builder subBizName(String v) { c.subBizName = v; return this; }
        public Builder bizSeqID(String v) { c.bizSeqID = v; return this; }
        public Builder requestSeqID(String v) { c.requestSeqID = v; return this; }
        public Builder logBizSeqID(String v) { c.logBizSeqID = v; return this; }
        public Builder logRequestSeqID(String v) { c.logRequestSeqID = v; return this; }
        public Builder loggerBatchNo(String v) { c.logger_batch_no = v; return this; }
        public Builder loggerDetailNo(String v) { c.logger_detail_no = v; return this; }
        public Builder loggerBankNo(String v) { c.logger_bank_no = v; return this; }
        public Builder schedule(boolean v) { c.schedule = v; return this; }

        public EBContext build() {
            return c;
        }
    }
}
