// Stand-in for the EBG framework's (kd.ebg.egf) bank account as the jobs carry it (row of aqap_bank_acnt).
package kd.ebg.egf.common.model.bank;

import java.io.Serializable;

public class BankAcnt implements Serializable {

    private String accNo;
    private String accName;
    private String accType;
    private String accDept;
    private String currency;
    private String customID;
    private String bankVersionId;
    private String bankLoginId;
    private String bankName;
    private String bankShortName;
    private String bankAddress;
    private String cnaps;
    private String swiftCode;
    private String areaCode;
    private String country;
    private String province;
    private String city;
    private String prdSeq;
    private boolean hasReceipt;

    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public String getAccName() { return accName; }
    public void setAccName(String accName) { this.accName = accName; }
    public String getAccType() { return accType; }
    public void setAccType(String accType) { this.accType = accType; }
    public String getAccDept() { return accDept; }
    public void setAccDept(String accDept) { this.accDept = accDept; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankVersionId() { return bankVersionId; }
    public void setBankVersionId(String bankVersionId) { this.bankVersionId = bankVersionId; }
    public String getBankLoginId() { return bankLoginId; }
    public void setBankLoginId(String bankLoginId) { this.bankLoginId = bankLoginId; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getBankShortName() { return bankShortName; }
    public void setBankShortName(String bankShortName) { this.bankShortName = bankShortName; }
    public String getBankAddress() { return bankAddress; }
    public void setBankAddress(String bankAddress) { this.bankAddress = bankAddress; }
    public String getCnaps() { return cnaps; }
    public void setCnaps(String cnaps) { this.cnaps = cnaps; }
    public String getSwiftCode() { return swiftCode; }
    public void setSwiftCode(String swiftCode) { this.swiftCode = swiftCode; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPrdSeq() { return prdSeq; }
    public void setPrdSeq(String prdSeq) { this.prdSeq = prdSeq; }
    public boolean getHasReceipt() { return hasReceipt; }
    public void setHasReceipt(boolean hasReceipt) { this.hasReceipt = hasReceipt; }
}
