/*
 * Plain data holder describing one implementation class of a business: its class name, business
 * code, description and developer. Getters and setters do no checks, and every field stays null
 * until set.
 */
package kd.ebg.aqap.common.framework.info;

public class BankImplInfo {

    private String className;
    private String bizCode;
    private String bizDesc;
    private String developer;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }
}
