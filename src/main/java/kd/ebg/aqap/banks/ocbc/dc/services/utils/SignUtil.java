/*
 * Declares an empty signing utility class in the same package.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.utils;

public class SignUtil {
}
