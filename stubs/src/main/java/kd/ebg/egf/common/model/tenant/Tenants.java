// Stand-in for the EBG framework's (kd.ebg.egf) registered tenant (customer) of the bank-enterprise service (row of aqap_tenants).
package kd.ebg.egf.common.model.tenant;

import java.io.Serializable;
import java.time.LocalDateTime;

public class Tenants implements Serializable {

    private Long id;
    private String customNo;
    private String name;
    private String phone;
    private String email;
    private Long groupId;
    private String bizSystem;
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getCustomNo() { return customNo; }
    public void setCustomNo(String customNo) { this.customNo = customNo; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public Long getGroupId() { return groupId; }
    public void setGroupId(Long groupId) { this.groupId = groupId; }
    public String getBizSystem() { return bizSystem; }
    public void setBizSystem(String bizSystem) { this.bizSystem = bizSystem; }
    public LocalDateTime getInsertTime() { return insertTime; }
    public void setInsertTime(LocalDateTime insertTime) { this.insertTime = insertTime; }
    public LocalDateTime getUpdateTime() { return updateTime; }
    public void setUpdateTime(LocalDateTime updateTime) { this.updateTime = updateTime; }
}
