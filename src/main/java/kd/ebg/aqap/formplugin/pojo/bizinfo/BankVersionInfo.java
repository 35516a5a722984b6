/*
 * Bank version entry with its logins and configuration, ordered by sort number, then by id.
 */
package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 银行版本（框架元数据 eb_frameworkInfos 中 bankVersions 的一项）：前置机参数与业务配置；按排序号、版本号排序
 */
@Getter
@Setter
public class BankVersionInfo implements Comparable<BankVersionInfo> {

    private String bankVersionID;
    private String bankVersionName;
    private String bankVersionDescription;
    private String bankName;
    private String version;
    private int sortNum;
    private List<BankLoginInfo> logins;
    private PropertyConfigInfo propertyConfigInfo;

    @Override
    public int compareTo(BankVersionInfo other) {
        int bySort = Integer.compare(sortNum, other.sortNum);
        // Ties break on id as text; String.valueOf turns a null id into the text null, so
        // comparison never throws on null ids.
        return bySort != 0 ? bySort : String.valueOf(bankVersionID).compareTo(String.valueOf(other.bankVersionID));
    }
}
