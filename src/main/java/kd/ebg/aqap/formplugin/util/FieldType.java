/*
 * Lists form field kinds, each paired with a numeric id and a lower-camel name string, both
 * readable through getters.
 */
package kd.ebg.aqap.formplugin.util;

public enum FieldType {
    TEXT(1, "text"),
    INTEGER(2, "integer"),
    TEXTAREA(3, "textArea"),
    COMBO(4, "combo"),
    UPLOAD(5, "upload"),
    SWITCH(6, "switch"),
    DATE(7, "date"),
    BASEDATA(8, "basedata"),
    LARGETEXT(9,"largetext"),
    DATE8(10, "date8");

    private int id;
    private String name;

    private FieldType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }


}
