/*
 * Serializable body of a mapping account request, holding the list of mapping tables.
 */
package kd.ebg.aqap.common.entity.biz.acct;

import java.io.Serializable;
import java.util.List;

public class MappingAcctReqBody implements Serializable {
    private List<MappingTable> tables;

    public List<MappingTable> getTables() {
        return tables;
    }

    public void setTables(List<MappingTable> tables) {
        this.tables = tables;
    }
}
