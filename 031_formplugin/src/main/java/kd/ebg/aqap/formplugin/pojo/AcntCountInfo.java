package kd.ebg.aqap.formplugin.pojo;

/**
 * 一个银行的账户数与回单账户数
 */
public class AcntCountInfo {

    private Integer acntCount = 0;
    private Integer receiptAcntCount = 0;

    public Integer getAcntCount() {
        return acntCount;
    }

    public void setAcntCount(Integer acntCount) {
        this.acntCount = acntCount;
    }

    public Integer getReceiptAcntCount() {
        return receiptAcntCount;
    }

    public void setReceiptAcntCount(Integer receiptAcntCount) {
        this.receiptAcntCount = receiptAcntCount;
    }
}
