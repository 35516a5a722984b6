// Stand-in for the Cosmic platform's thread-pool factory (kd.bos): pools of daemon threads named after the pool.
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ThreadPool newFixedThreadPool(String name, int threads, String appName) {
        return new ThreadPool(new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), factory(name)));
    }

    /** Runs up to max tasks at once; when core is below max, idle threads end after a minute. */
    public static ThreadPool newCachedThreadPool(String name, int core, int max, String appName) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(max, max, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory(name));
        executor.allowCoreThreadTimeOut(core < max);
        return new ThreadPool(executor);
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
