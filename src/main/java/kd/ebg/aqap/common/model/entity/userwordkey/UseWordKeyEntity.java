/*
 * Holds one use keyword as a plain mutable bean, with its description, origin type, status, enable
 * flag, and creator and modifier ids.
 */
package kd.ebg.aqap.common.model.entity.userwordkey;

/**
 * 用途关键字（实体 aqap_use_keyword）
 */
public class UseWordKeyEntity {

    private Long id;
    private String useKeyword;
    private String desc;
    /**
     * Holds the integers defined by UseWordType. Left unset it reads 0, which is SYSTEM, so a
     * user-created keyword needs setType with USER's value.
     */
    private int type;
    private String status;
    /**
     * An int flag rather than a boolean, and 0 when never set.
     */
    private int enable;
    private String creatorid;
    private String modifierid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUseKeyword() {
        return useKeyword;
    }

    public void setUseKeyword(String useKeyword) {
        this.useKeyword = useKeyword;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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
}
