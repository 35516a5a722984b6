// Stand-in for the Cosmic platform's result of a form/save operation (kd.bos); only the members AQAP calls.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success;

    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The primary keys of the rows the operation went through for. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
