/*
 * Holds the element names shared by the packer and parser. These cover the request header (TX,
 * REQUEST_SN, CUST_ID, USER_ID, PASSWORD, TX_CODE, LANGUAGE), the TX_INFO body and the reply
 * status (RETURN_CODE, RETURN_MSG), plus POSTSTR and a "_KD_" separator.
 */
package kd.ebg.aqap.banks.ccb.ecny.services;

public class CCB_DC_Constants {

    /**
     * The three login names here serve as both XML tags and bank parameter keys.
     */
    public static final String REQUEST_SN = "REQUEST_SN";
    public static final String CUST_ID = "CUST_ID";
    public static final String USER_ID = "USER_ID";
    public static final String CIPH = "PASSWORD";

    public static final String TX = "TX";
    public static final String TX_INFO = "TX_INFO";
    public static final String TX_CODE = "TX_CODE";
    public static final String LANGUAGE = "LANGUAGE";

    public static final String RETURN_CODE = "RETURN_CODE";
    public static final String RETURN_MSG = "RETURN_MSG";

    public static final String POSTSTR = "POSTSTR";

    public static final String SRC_NUMBER_SPLIT = "_KD_";

}
