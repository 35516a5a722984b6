/*
 * String constants for bank version identifiers, a short bank name, and credit and debit labels.
 */
package kd.ebg.aqap.banks.uobsg.dc.utils;

public class Constants
{
    public static final String BANK_VERSION = "CITI_DC";
    public static final String BANK_VERSION_US = "CITIUS_DC";
    public static final String BANK_SHORT_NAME = "CITI";

    public static final String CREDIT="CREDIT";
    public static final String DEBIT="DEBIT";
}
