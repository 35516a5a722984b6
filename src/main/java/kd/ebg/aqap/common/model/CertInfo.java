/*
 * Mutable holder for one certificate's details: its expiry time, alert settings, file name and
 * content, password, ID, type, source and download path. Each field has a plain getter and setter.
 * toString prints every field except type, source and download path, and masks the file content
 * and password.
 */
package kd.ebg.aqap.common.model;

import java.time.LocalDateTime;

public class CertInfo {

    private String customID;

    //证书过期时间
    private LocalDateTime expireTime;

    //是否需要预警
    private boolean isAlert;

    //证书过期前预警的天数
    private String alertDay;

    //证书文件名称
    private String fileName;

    //证书文件内容
    private String fileContent;

    //证书密码
    private String certPassword;

    //证书ID
    private String certID;

    //证书类型
    private String certType;
    //证书来源
    private String certSource;

    //下载路径
    private String downLoadPath;

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public String getCertSource() {
        return certSource;
    }

    public void setCertSource(String certSource) {
        this.certSource = certSource;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public LocalDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * The JavaBeans accessor pair for the boolean field is isAlert/setAlert, so bean-based tools
     * see the property as "alert", not "isAlert".
     */
    public boolean isAlert() {
        return isAlert;
    }

    public void setAlert(boolean alert) {
        isAlert = alert;
    }

    public String getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(String alertDay) {
        this.alertDay = alertDay;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public String getCertID() {
        return certID;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }

    @Override
    public String toString() {
        // The file content and password print as "******" when set and as null when unset, so logs
        // show only whether they are present. certType, certSource and downLoadPath are not
        // printed at all.
        return "CertInfo{" +
                "customID='" + customID + '\'' +
                ", expireTime=" + expireTime +
                ", isAlert=" + isAlert +
                ", alertDay='" + alertDay + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileContent='" + (fileContent == null ? null : "******") + '\'' +
                ", certPassword='" + (certPassword == null ? null : "******") + '\'' +
                ", certID='" + certID + '\'' +
                '}';
    }
}
