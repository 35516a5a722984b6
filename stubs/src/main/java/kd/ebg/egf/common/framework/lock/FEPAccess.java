// Stand-in for the EBG framework's (kd.ebg.egf) lease on a bank front-end machine, taken by FEPAccessUtil.access.
package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class FEPAccess {

    private final String key;
    private final Semaphore leases;
    private final AtomicBoolean released = new AtomicBoolean();

    FEPAccess(String key, Semaphore leases) {
        this.key = key;
        this.leases = leases;
    }

    String getKey() {
        return key;
    }

    void release() {
        if (released.compareAndSet(false, true)) {
            leases.release();
        }
    }
}
