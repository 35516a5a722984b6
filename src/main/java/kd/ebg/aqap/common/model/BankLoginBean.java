/*
 * Mutable bean describing one bank login for monitoring: its bank version, id and name, the ip and
 * port it is reached at, and a contact email and phone number. It holds data only, with no checks
 * or behaviour beyond getters and setters.
 */
package kd.ebg.aqap.common.model;

/**
 * 前置机（银行登录）监控信息
 */
public class BankLoginBean {

    private String bankVersionId;
    private String bankLoginId;
    private String bankLoginName;
    private String ip;
    /**
     * Primitive int, so an unset port reads as 0 rather than null, and nothing here limits it to
     * the 0 to 65535 range.
     */
    private int port;
    private String email;
    private String phoneNum;

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankLoginName() {
        return bankLoginName;
    }

    public void setBankLoginName(String bankLoginName) {
        this.bankLoginName = bankLoginName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
