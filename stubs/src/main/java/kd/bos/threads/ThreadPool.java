// Stand-in for the Cosmic platform's named thread pool (kd.bos) over java.util.concurrent; a task runs with the
// RequestContext of the thread that submitted it.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext caller = RequestContext.get();
        return executor.submit(() -> {
            RequestContext previous = RequestContext.get();
            RequestContext.set(caller);
            try {
                return task.call();
            } finally {
                RequestContext.set(previous);
            }
        });
    }

    public Future<?> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }
}
