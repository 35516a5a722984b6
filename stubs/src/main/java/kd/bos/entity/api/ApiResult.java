// Stand-in for the Cosmic platform's web-API result (kd.bos); the host sends it back as JSON (fastjson, via the getters).
package kd.bos.entity.api;

public class ApiResult {

    private boolean success;
    private String errorCode;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.setSuccess(true);
        result.setErrorCode("success");
        result.setData(data);
        return result;
    }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
