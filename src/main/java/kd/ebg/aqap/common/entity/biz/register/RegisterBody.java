/*
 * Serializable registration details: a custom name, a business system, an email and a phone, plus
 * a modify flag.
 */
package kd.ebg.aqap.common.entity.biz.register;

import java.io.Serializable;

public class RegisterBody implements Serializable {
    private String customName;
    private String bizSystem;
    /**
     * Email and phone are stored exactly as given; no format check happens here.
     */
    private String email;
    private String phone;
    /**
     * As a primitive boolean it defaults to false when never set and cannot be null; its getter
     * uses the isModify form for booleans.
     */
    private boolean modify;

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getBizSystem() {
        return bizSystem;
    }

    public void setBizSystem(String bizSystem) {
        this.bizSystem = bizSystem;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }
}
