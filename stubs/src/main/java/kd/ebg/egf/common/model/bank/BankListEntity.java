// Stand-in for the EBG framework's (kd.ebg.egf) bank version as listed for a tenant (row of aqap_bank).
package kd.ebg.egf.common.model.bank;

import java.io.Serializable;

public class BankListEntity implements Serializable {

    private Long id;
    private String number;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
