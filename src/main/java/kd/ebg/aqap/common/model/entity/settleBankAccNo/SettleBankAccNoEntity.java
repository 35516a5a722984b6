/*
 * Carries one row that links a bank key to a settlement account number, as a plain mutable bean.
 * Besides the link it holds an int enable flag, a status string, the creator, and the creation and
 * modification times.
 */
package kd.ebg.aqap.common.model.entity.settleBankAccNo;

import java.time.LocalDateTime;

/**
 * 银行关键字对应的结算账号（实体 aqap_sett_bank_keywords）
 */
public class SettleBankAccNoEntity {

    private Long id;
    private String bankKey;
    private String settleAccno;
    /**
     * An int flag that reads 0 when never set. Nothing here checks or interprets other values.
     */
    private int enable;
    private String status;
    private String creatorid;
    /**
     * This entity has a creator but no modifier field, unlike the same-bank keyword entity, so a
     * modifier cannot be recorded through it.
     */
    private LocalDateTime createtime;
    private LocalDateTime modifytime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBankKey() {
        return bankKey;
    }

    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
    }

    public String getSettleAccno() {
        return settleAccno;
    }

    public void setSettleAccno(String settleAccno) {
        this.settleAccno = settleAccno;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(String creatorid) {
        this.creatorid = creatorid;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
