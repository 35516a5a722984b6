// Stand-in for the response base of ICBC's open-platform SDK (com.icbc.api, not on Maven Central): the gateway's
// return code (0 = the API did its work) and message.
package com.icbc.api;

public abstract class IcbcResponse {

    private int returnCode;
    private String returnMsg;

    public int getReturnCode() { return returnCode; }
    public String getReturnMsg() { return returnMsg; }

    public boolean isSuccess() {
        return returnCode == 0;
    }
}
