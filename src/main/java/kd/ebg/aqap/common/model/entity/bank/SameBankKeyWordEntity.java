/*
 * Carries one same-bank keyword row as a plain mutable bean: a bank key tied to a bank version, an
 * enable flag, a status string, creator and modifier ids, and creation and modification times.
 * Every field is set and read through plain accessors, with no validation or conversion.
 */
package kd.ebg.aqap.common.model.entity.bank;

import java.time.LocalDateTime;

/**
 * 同行关键字（实体 aqap_bank_same_word）
 */
public class SameBankKeyWordEntity {

    /**
     * A boxed Long, so it can be null, unlike the int enable flag.
     */
    private Long id;
    private String bankVersionId;
    private String bankKey;
    /**
     * Stored as an int rather than a boolean, and 0 when never set. The class gives no meaning to
     * any particular value.
     */
    private int enable;
    private String status;
    private String creatorid;
    private String modifierid;
    /**
     * Both audit times are zone-less LocalDateTime values, so they carry whatever zone the setting
     * code assumed.
     */
    private LocalDateTime createtime;
    private LocalDateTime modifytime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankKey() {
        return bankKey;
    }

    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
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

    public String getModifierid() {
        return modifierid;
    }

    public void setModifierid(String modifierid) {
        this.modifierid = modifierid;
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
