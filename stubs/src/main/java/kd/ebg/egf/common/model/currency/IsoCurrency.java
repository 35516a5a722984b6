// Stand-in for the EBG framework's (kd.ebg.egf) ISO currency (row of the platform currency table bd_currency).
package kd.ebg.egf.common.model.currency;

import java.io.Serializable;

public class IsoCurrency implements Serializable {

    private String isoCode;

    public String getIsoCode() { return isoCode; }
    public void setIsoCode(String isoCode) { this.isoCode = isoCode; }
}
