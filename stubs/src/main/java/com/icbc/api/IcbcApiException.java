// Stand-in for the exception of ICBC's open-platform SDK (com.icbc.api): the call did not reach the gateway or its
// answer could not be trusted.
package com.icbc.api;

public class IcbcApiException extends Exception {

    public IcbcApiException(String message) {
        super(message);
    }

    public IcbcApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
