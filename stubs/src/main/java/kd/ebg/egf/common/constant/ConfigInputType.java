// Stand-in for the EBG framework's (kd.ebg.egf) input kinds of a configuration field; the value is the lower-case name.
package kd.ebg.egf.common.constant;

import java.util.Locale;

public enum ConfigInputType {

    TEXT, PASSWORD, INTEGER, DATE, DATE8, SELECT, MUL_SELECT, TEXTAREA, SWITCH, CLICK_TEXT;

    public String getInputType() {
        return name().toLowerCase(Locale.ROOT);
    }
}
