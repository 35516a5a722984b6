/*
 * Collects the string constants shared by this bank's service code: the bank version ID, credit
 * and debit markers, line break and encoding names, keys for balance, detail, batch and overseas
 * payment business types, and payment status values.
 */
package kd.ebg.aqap.banks.hsbl.dc.service;

public class HSBL_DC_Constants {
    public HSBL_DC_Constants() {
    }

    public static final String BANK_VERSION_ID = "HSBL_DC";
    public static final String CREDIT = "CREDIT";
    public static final String DEBIT = "DEBIT";
    /**
     * Carriage return followed by line feed.
     */
    public static final String LINE_CRLF = "\r\n";
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String BALANCE = "BALANCE";
    public static final String DETAIL = "DETAIL";
    public static final String BATCH_PAY = "BATCH_PAY";
    public static final String OVERSEA_PAY = "OVERSEA_PAY";
    public static final String FILETYPE = "XML";
    public static final String QUERY_BATCH_PAY = "QUERY_BATCH_PAY";

    /**
     * Each status value is spelled exactly like its constant name, BCC_PAY_SUBMTTING included.
     */
    public static final String BIZ_SUCCESS = "BIZ_SUCCESS";
    public static final String BIZ_FAIL = "BIZ_FAIL";
    public static final String BCC_PAY_RCVED = "BCC_PAY_RCVED";
    public static final String BCC_PAY_SUBMTTING = "BCC_PAY_SUBMTTING";
    public static final String BCC_PAY_SUBMT_SUCCESS = "BCC_PAY_SUBMT_SUCCESS";
    public static final String BCC_PAY_SUCCESS = "BCC_PAY_SUCCESS";
    public static final String BCC_PAY_FAIL = "BCC_PAY_FAIL";
    public static final String BCC_PAY_UNKNOWN = "BCC_PAY_UNKNOWN";
    public static final String BCC_PAY_ID_NOT_EXIST = "BCC_PAY_ID_NOT_EXIST";

}
