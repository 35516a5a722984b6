// Stand-in for the Cosmic platform's status of an opened bill (kd.bos): new, edit or view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
