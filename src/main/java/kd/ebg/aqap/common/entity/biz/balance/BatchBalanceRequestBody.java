/*
 * Request body for BatchBalanceRequest: a date range given as two Strings, two String lists
 * (accNos and prdSeqs), and an extData string. No date format is enforced, and nothing requires
 * startDate to precede endDate.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import java.io.Serializable;
import java.util.List;

public class BatchBalanceRequestBody implements Serializable {
    private String startDate;
    private String endDate;
    /**
     * The setters for accNos and prdSeqs store the caller's list reference rather than a copy.
     * Later changes to that list therefore show through the getters, and a null list stays null.
     */
    private List<String> accNos;
    private List<String> prdSeqs;
    private String extData;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public List<String> getAccNos() {
        return accNos;
    }

    public void setAccNos(List<String> accNos) {
        this.accNos = accNos;
    }

    public List<String> getPrdSeqs() {
        return prdSeqs;
    }

    public void setPrdSeqs(List<String> prdSeqs) {
        this.prdSeqs = prdSeqs;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
