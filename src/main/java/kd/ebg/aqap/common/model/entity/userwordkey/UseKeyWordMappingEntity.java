/*
 * Holds one bank use-mapping row as a plain mutable bean with no logic. It records the bank
 * version and interface name it applies to, its mapping type, its status and its last modifier.
 */
package kd.ebg.aqap.common.model.entity.userwordkey;

/**
 * 银行用途映射（实体 aqap_use_keyword_mapping）
 */
public class UseKeyWordMappingEntity {

    private Long id;
    private String status;
    /**
     * Holds the integers defined by UseMappingType. An unset field reads 0, the same value as
     * DEFAULT, so a mapping meant as BASE or FIX needs an explicit setType.
     */
    private int type;
    private String bankVersionId;
    private String interfaceName;
    private String modifierid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getModifierid() {
        return modifierid;
    }

    public void setModifierid(String modifierid) {
        this.modifierid = modifierid;
    }
}
