// Stand-in for the EBG framework's (kd.ebg.egf) row of the front-machine busy monitor: a login and one hour's statistic.
package kd.ebg.egf.common.model.monitor;

public class LoginBusyMonitorInfo {

    private String bankLoginID;
    private LoginMonitorStatisticInfo loginMonitorStatisticInfo;

    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public LoginMonitorStatisticInfo getLoginMonitorStatisticInfo() { return loginMonitorStatisticInfo; }
    public void setLoginMonitorStatisticInfo(LoginMonitorStatisticInfo info) { this.loginMonitorStatisticInfo = info; }
}
