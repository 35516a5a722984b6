/*
 * Serializable bean that describes one parent account together with its list of child account
 * entries. Each entry is a TableStruct holding an id, account number, currency, SWIFT code and
 * reserve value, all stored as strings with plain getters and setters. The class only holds data
 * and applies no checks, so null lists or fields pass through unchanged.
 */
package kd.ebg.aqap.common.entity.biz.acct;

import java.io.Serializable;
import java.util.List;

public class MappingTable implements Serializable {
    private String parentAcct;
    private List<TableStruct> childAccts;

    public String getParentAcct() {
        return parentAcct;
    }

    public void setParentAcct(String parentAcct) {
        this.parentAcct = parentAcct;
    }

    public List<TableStruct> getChildAccts() {
        return childAccts;
    }

    public void setChildAccts(List<TableStruct> childAccts) {
        this.childAccts = childAccts;
    }

    /**
     * Static nested class, so entries can be created and serialized without an enclosing
     * MappingTable instance.
     */
    public static class TableStruct implements Serializable {
        private String id;
        private String accNo;
        private String currency;
        private String swiftCode;
        private String reserve;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getSwiftCode() {
            return swiftCode;
        }

        public void setSwiftCode(String swiftCode) {
            this.swiftCode = swiftCode;
        }

        public String getReserve() {
            return reserve;
        }

        public void setReserve(String reserve) {
            this.reserve = reserve;
        }
    }
}
