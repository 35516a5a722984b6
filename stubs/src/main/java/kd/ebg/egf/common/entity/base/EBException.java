// Stand-in for the EBG framework's (kd.ebg.egf) error carried in a response (a data holder, not a Throwable).
package kd.ebg.egf.common.entity.base;

import java.io.Serializable;

public class EBException implements Serializable {

    private String errorCode;
    private String message;
    private String innerException;
    private String params;
    private boolean connectionException;
    private String correlationID;
    private String time;

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getInnerException() { return innerException; }
    public void setInnerException(String innerException) { this.innerException = innerException; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public boolean isConnectionException() { return connectionException; }
    public void setConnectionException(boolean connectionException) { this.connectionException = connectionException; }
    public String getCorrelationID() { return correlationID; }
    public void setCorrelationID(String correlationID) { this.correlationID = correlationID; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
