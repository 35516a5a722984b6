// Stand-in for the EBG framework's (kd.ebg.egf) entry of the ISO 3166 country code table.
package kd.ebg.egf.common.framework.bank.info;

import java.io.Serializable;

public class CountryISOCode implements Serializable {

    private String name;
    private String eChart2;
    private String eChart3;
    private String numberCode;

    public CountryISOCode() {
    }

    public CountryISOCode(String name, String eChart2, String eChart3, String numberCode) {
        this.name = name;
        this.eChart2 = eChart2;
        this.eChart3 = eChart3;
        this.numberCode = numberCode;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String geteChart2() { return eChart2; }
    public void seteChart2(String eChart2) { this.eChart2 = eChart2; }
    public String geteChart3() { return eChart3; }
    public void seteChart3(String eChart3) { this.eChart3 = eChart3; }
    public String getNumberCode() { return numberCode; }
    public void setNumberCode(String numberCode) { this.numberCode = numberCode; }
}
