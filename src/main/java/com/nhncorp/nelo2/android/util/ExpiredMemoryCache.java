package com.nhncorp.nelo2.android.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A cache whose entries expire when they have not been accessed within the time to live. If both the time to live
 * and the interval are positive, a daemon thread periodically removes the expired entries.
 *
 * @param <K> the type of keys maintained by this map
 * @param <T> the type of mapped values
 */

public class ExpiredMemoryCache<K, T> {
    /**
     * Milliseconds since last access after which an entry counts as expired; zero or negative
     * disables the background sweep.
     */
    private long timeToLive;
    private HashMap<K, ExpiredMemoryCacheObject> cacheMap;

    protected class ExpiredMemoryCacheObject {
        /**
         * Set at creation and refreshed on every get, so a read extends an entry's lifetime.
         */
        public long lastAccessed = System.currentTimeMillis();
        public T value;

        protected ExpiredMemoryCacheObject(T value) {
            this.value = value;
        }
    }

    public ExpiredMemoryCache(long expiredTimeToLive, final long expiredTimeInterval) {
        timeToLive = expiredTimeToLive;
        cacheMap = new HashMap<K, ExpiredMemoryCacheObject>();

        // Both values must be positive to start the sweeper; otherwise expired entries stay until
        // cleanup() is called directly.
        if (timeToLive > 0 && expiredTimeInterval > 0) {

            Thread t = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            // Interrupts are swallowed, so an interrupt only triggers an early
                            // sweep and the loop keeps running.
                            Thread.sleep(expiredTimeInterval);
                        } catch (InterruptedException ex) {
                        }

                        cleanup();
                    }
                }
            });

            // Daemon so this endless loop does not keep the process alive.
            t.setDaemon(true);
            t.start();
        }
    }


    /**
     * Returns a copy of the keys, so iterating it does not race with the sweeper's removals.
     */
    public Set<K> keySet() {
        synchronized (cacheMap) {
            return new HashSet<K>(cacheMap.keySet());
        }
    }

    public void put(K key, T value) {
        synchronized (cacheMap) {
            // Replacing a key resets its access time, since a new wrapper is stored.
            cacheMap.put(key, new ExpiredMemoryCacheObject(value));
        }
    }

    public T get(K key) {
        synchronized (cacheMap) {
            ExpiredMemoryCacheObject cacheObject = cacheMap.get(key);
            if (cacheObject == null)
                return null;
            else {
                cacheObject.lastAccessed = System.currentTimeMillis();
                return cacheObject.value;
            }
        }
    }

    public void remove(K key) {
        synchronized (cacheMap) {
            cacheMap.remove(key);
        }
    }

    public int size() {
        synchronized (cacheMap) {
            return cacheMap.size();
        }
    }

    public void cleanup() {
        long now = System.currentTimeMillis();
        // Collect keys first and remove them afterwards, since removing during the entry iteration
        // would throw.
        LinkedList<K> deleteKey = null;

        synchronized (cacheMap) {
            deleteKey = new LinkedList<K>();
            K key = null;
            ExpiredMemoryCacheObject value = null;

            for (Map.Entry<K, ExpiredMemoryCacheObject> entry : cacheMap.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();

                // Strictly greater: with timeToLive 1000 and lastAccessed 5000, the entry expires
                // only once now exceeds 6000.
                if (value != null && (now > (timeToLive + value.lastAccessed))) {
                    deleteKey.add(key);
                }
            }
        }

        for (K key : deleteKey) {
            // The lock is taken per key, so puts and gets can interleave with removal; a key
            // stored or read after the scan is not expired and stays.
            synchronized (cacheMap) {
                ExpiredMemoryCacheObject value = cacheMap.get(key);
                if (value != null && (now > (timeToLive + value.lastAccessed))) {
                    cacheMap.remove(key);
                }
            }

            Thread.yield();
        }
    }
}
