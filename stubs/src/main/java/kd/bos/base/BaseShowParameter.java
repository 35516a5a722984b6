// Stand-in for the Cosmic platform's parameters of a bill or base-data form to show (kd.bos): adds the primary key of
// the row it edits; its bill status is its status.
package kd.bos.base;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OperationStatus getBillStatus() {
        return getStatus();
    }

    public void setBillStatus(OperationStatus status) {
        setStatus(status);
    }
}
