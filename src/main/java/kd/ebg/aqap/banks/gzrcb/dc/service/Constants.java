/*
 * Shared response code sets, the batch number key, the field separator and the fixed message
 * header length for the GZRCB channel.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service;

import kd.bos.dataentity.resource.ResManager;

public interface Constants {
    String[] SUCCESS_CODES = {"SUCCESS"};
    String[] FAILED_CODES = {""};
    String[] QUERYPAY_SUCCESS_CODES = {"00"};
    /**
     * A query result of "99" or "04" counts as failed, and "00" counts as success.
     */
    String[] QUERYPAY_FAILED_CODES = {"99","04"};
    String[] SALARY_FAILED_CODES = {ResManager.loadKDString("失败", "Constants_0", "ebg-aqap-banks-gzrcb-dc", new Object[0])};
    String[] SALARY_SUCCESS_CODES = {ResManager.loadKDString("成功", "Constants_1", "ebg-aqap-banks-gzrcb-dc", new Object[0])};
    String BATCHNO = "batchNo";
    String SEPERATOR = "|";
    /**
     * This is the same 31 that getGRCHead adds to the XML byte length.
     */
    int HEADLENTH = 31;
}
