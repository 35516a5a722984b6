/*
 * Mutable data holder for one business interface. It holds the interface's class name, the same
 * business name, sub-business name and description that AtomicBizMeta carries, and the
 * implementations a bank version provides for that interface.
 */
package kd.ebg.aqap.common.framework.info;

import java.util.List;

public class BizInfo {

    /**
     * Stores the interface as a name string, whereas AtomicBizMeta holds the Class object itself.
     */
    private String bizInterfaceClassName;
    private String bizName;
    private String subBizName;
    private String bizDesc;
    /**
     * Held by reference and null until set.
     */
    private List<BankImplInfo> bankImpls;

    public String getBizInterfaceClassName() {
        return bizInterfaceClassName;
    }

    public void setBizInterfaceClassName(String bizInterfaceClassName) {
        this.bizInterfaceClassName = bizInterfaceClassName;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public void setSubBizName(String subBizName) {
        this.subBizName = subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public List<BankImplInfo> getBankImpls() {
        return bankImpls;
    }

    public void setBankImpls(List<BankImplInfo> bankImpls) {
        this.bankImpls = bankImpls;
    }
}
