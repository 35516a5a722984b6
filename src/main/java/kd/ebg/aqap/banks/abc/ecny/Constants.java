/*
 * Holds the ABC_ECNY version ID as an interface constant.
 */
package kd.ebg.aqap.banks.abc.ecny;

public interface Constants {
    String bankVersionId = "ABC_ECNY";
}
