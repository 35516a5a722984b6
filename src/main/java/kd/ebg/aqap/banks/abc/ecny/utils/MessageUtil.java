/*
 * Cuts postscript text to a fixed maximum length through one shared routine, with 30- and
 * 35-character variants; main prints a 30-character cut of a sample loaded through ResManager.
 */
package kd.ebg.aqap.banks.abc.ecny.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StrUtil;

public class MessageUtil {

    public static String getFixed30PostScript(String postScript) {
        return getFixedPostScript(postScript, 30);
    }

    public static String getFixed35PostScript(String postScript) {
        return getFixedPostScript(postScript, 35);
    }

    public static String getFixedPostScript(String postScript, int formatLength) {
        // Truncates the postscript to at most formatLength characters
        if (StrUtil.isEmpty(postScript)) {
            // Input that StrUtil.isEmpty flags returns an empty string.
            return "";
        }
        // Length counts UTF-16 chars, not bytes; with formatLength 30, 40 chars keep the first 30,
        // exactly 30 pass unchanged.
        if (postScript.length() > formatLength) {
            return postScript.substring(0, formatLength);
        } else {
            return postScript;
        }
    }

    public static void main(String[] args) {
        String temp = ResManager.loadKDString("此合同为160KM 531-560#备料车间委外合同。 由于合同中立板（JC00008304G00）少于合同数量34件，且后期不再交付，故发票结算金额小","MessageUtil_0",
                "ebg-aqap-banks-abc-dc", new Object[0]);
        System.out.println(getFixed30PostScript(temp));
    }
}
