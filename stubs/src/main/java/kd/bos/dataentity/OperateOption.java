// Stand-in for the Cosmic platform's save-operation options (kd.bos); AQAP passes only empty ones.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
