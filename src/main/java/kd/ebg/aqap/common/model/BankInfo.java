/*
 * Mutable record of one bank front-end in use, carrying a stored verify code that genVerifyCode
 * recomputes from the other four fields so the two can be compared.
 */
package kd.ebg.aqap.common.model;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 已使用银行（前置机）的记录
 */
public class BankInfo {

    private String id;
    private String customId;
    private String bankLoginId;
    private String moduleName;
    private String verifyCode;

    /**
     * 校验码：记录内容（id、客户号、前置机、模块）的 SHA-256，用于发现被改动的记录
     */
    public String genVerifyCode() {
        // Fields are joined with '|' before hashing, so a null field hashes as the text null.
        // verifyCode is left out of the hash and is not set here, and the result is 64 lowercase
        // hex characters.
        return DigestUtils.sha256Hex(id + "|" + customId + "|" + bankLoginId + "|" + moduleName);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public String getVerifyCode() { return verifyCode; }
    public void setVerifyCode(String verifyCode) { this.verifyCode = verifyCode; }
}
