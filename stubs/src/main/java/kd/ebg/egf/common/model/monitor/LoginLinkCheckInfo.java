// Stand-in for the EBG framework's (kd.ebg.egf) result of one bank-login link check (row of aqap_login_link_check); newest first.
package kd.ebg.egf.common.model.monitor;

import java.io.Serializable;
import java.time.LocalDateTime;

public class LoginLinkCheckInfo implements Serializable, Comparable<LoginLinkCheckInfo> {

    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String type;
    private String status;
    private String message;
    private LocalDateTime updateTime;
    private LocalDateTime notifyTime;

    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public LocalDateTime getUpdateTime() { return updateTime; }
    public void setUpdateTime(LocalDateTime updateTime) { this.updateTime = updateTime; }
    public LocalDateTime getNotifyTime() { return notifyTime; }
    public void setNotifyTime(LocalDateTime notifyTime) { this.notifyTime = notifyTime; }

    @Override
    public int compareTo(LoginLinkCheckInfo o) {
        if (updateTime == null || o.updateTime == null) {
            return updateTime == null ? (o.updateTime == null ? 0 : 1) : -1;
        }
        return o.updateTime.compareTo(updateTime);
    }
}
