// Stand-in for the Cosmic platform's distributed lock (kd.bos): a named lock held by one thread at a time in this process.
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {

    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;

    private DLock(String key) {
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    /** Releases the lock if the calling thread holds it (callers unlock in finally, also when tryLock failed). */
    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
