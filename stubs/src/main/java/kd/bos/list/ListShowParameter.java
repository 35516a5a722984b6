// Stand-in for the Cosmic platform's parameters of a list to show (kd.bos): the list form and the bill (entity) it
// lists, whether several rows may be picked, and filters for the list and its tree.
package kd.bos.list;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;

public class ListShowParameter extends BaseShowParameter {

    private String billFormId;
    private boolean multiSelect;
    private boolean lookUp;
    private boolean showApproved = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final ListFilterParameter treeFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
        setStatus(OperationStatus.VIEW);
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }
}
