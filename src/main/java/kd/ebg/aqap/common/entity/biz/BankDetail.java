/*
 * Serializable description of one bank version: its alias, version id and name, bank name and
 * short name, plus lists of function info and account types. Each field is null until its setter
 * runs.
 */
package kd.ebg.aqap.common.entity.biz;

import java.io.Serializable;
import java.util.List;

public class BankDetail implements Serializable {

    private String alias;                 // 别名
    private String bankVersionID;         // 银企联前置
    private String bankVersionName;       // 版本名称
    private String bankName;              //银行名称
    private String bankShortName;         //银行短名
    private List<BankFunInfo> bankFunInfos;// 功能信息
    private List<BankAccType> bankAccTypes;// 账户信息

    public String getAlias() {
        return alias;
    }

    /**
     * Setters store values as given, with no check, so empty strings and nulls are kept as they
     * are.
     */
    public void setAlias(String alias) {
        this.alias = alias;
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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public List<BankFunInfo> getBankFunInfos() {
        return bankFunInfos;
    }

    /**
     * The setters keep the given list itself and the getters return it, so changes a caller makes
     * to that list show up in this object.
     */
    public void setBankFunInfos(List<BankFunInfo> bankFunInfos) {
        this.bankFunInfos = bankFunInfos;
    }

    public List<BankAccType> getBankAccTypes() {
        return bankAccTypes;
    }

    public void setBankAccTypes(List<BankAccType> bankAccTypes) {
        this.bankAccTypes = bankAccTypes;
    }
}
