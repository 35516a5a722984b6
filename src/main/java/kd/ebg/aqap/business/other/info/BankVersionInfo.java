/*
 * Holds the description of one bank version for display or transfer: its ID, name, description,
 * concurrency count, version string, availability flag, the logins under it and its property
 * configuration. All state is plain fields reached through getters and setters with no validation
 * or derived values. The nested BankLoginInfo list and PropertyConfigInfo object are stored as
 * given, so callers share those references.
 */
package kd.ebg.aqap.business.other.info;

import java.util.List;

public class BankVersionInfo {

    private String bankVersionID;

    private String bankVersionName;

    private String bankVersionDescription;

    private int  concurrentCount;

    private  String version;

    /**
     * Starts false, so a version reads as unavailable until setAvailable(true) is called.
     */
    private boolean available =false;
    /**
     * Null until setLogins is called; the getter returns the stored list itself.
     */
    private List<BankLoginInfo> logins;

    private PropertyConfigInfo propertyConfigInfo;

    public PropertyConfigInfo getPropertyConfigInfo() {
        return propertyConfigInfo;
    }

    public void setPropertyConfigInfo(PropertyConfigInfo propertyConfigInfo) {
        this.propertyConfigInfo = propertyConfigInfo;
    }

    public List<BankLoginInfo> getLogins() {
        return logins;
    }

    public void setLogins(List<BankLoginInfo> logins) {
        this.logins = logins;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
