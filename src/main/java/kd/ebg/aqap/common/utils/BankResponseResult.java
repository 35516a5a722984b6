/*
 * Classifies one bank response code as success, failed or neither, working out both flags once in
 * the constructor, and carries a bank message set afterwards.
 */
package kd.ebg.aqap.common.utils;

import java.util.Arrays;

/**
 * 银行返回码的归类：属于成功码为成功，属于失败码为失败，其余为状态未知；附银行返回的信息
 */
public class BankResponseResult {

    private final String responseCode;
    private final boolean success;
    private final boolean failed;
    private String bankMessage;

    public BankResponseResult(String responseCode, String[] successCodes, String[] failedCodes) {
        this.responseCode = responseCode;
        // A null code sets neither flag; the two checks are independent, so a code listed in both
        // arrays sets both.
        this.success = responseCode != null && Arrays.asList(successCodes).contains(responseCode);
        this.failed = responseCode != null && Arrays.asList(failedCodes).contains(responseCode);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getBankMessage() {
        return bankMessage;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }
}
