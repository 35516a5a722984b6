// Stand-in for the Cosmic platform's helper that makes show parameters (kd.bos): a list picker of an entity.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** A modal picker ("bos_listf7") listing the entity; multi = several rows may be picked. */
    public static ListShowParameter createShowListForm(String billFormId, boolean multi, int approved, boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.setMultiSelect(multi);
        parameter.setLookUp(lookUp);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
