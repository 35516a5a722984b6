// Stand-in for the EBG framework's (kd.ebg.egf) bank task: call() runs doBiz() on a pool thread or directly,
// and leaves the calling thread's EBContext as it found it.
package kd.ebg.egf.common.framework.task;

import java.util.concurrent.Callable;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

public abstract class AbstractTask implements Callable<Object> {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractTask.class);

    public abstract Object doBiz();

    @Override
    public Object call() {
        EBContext previous = EBContext.getContext();
        try {
            return doBiz();
        } catch (RuntimeException | Error e) {
            logger.error("task {} failed", getClass().getName(), e);
            throw e;
        } finally {
            EBContext.setContext(previous);
        }
    }
}
