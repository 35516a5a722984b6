// Stand-in for the Cosmic platform's result of a form/save operation (kd.bos); only the members AQAP calls.
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
