/*
 * Detects repeated log events by hashing selected fields into a key and keeping a bounded map from
 * each key to its repeat count. checkDuplicate returns true for a key seen before and raises its
 * count. For a new key it returns false and records it with count 0. Session logs and those of
 * type NETWORKINSIGHTS skip the check entirely. When the map reaches its size limit, the half with
 * the lowest counts is evicted before the next insert.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.util.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class DuplicateQueue {

    private final String            TAG                  = DuplicateQueue.class.getName();
    /**
     * Cap on tracked keys; reaching it triggers eviction in updateDuplicateInfo.
     */
    private int                     mMaxDuplicateQueueSize = 1000;
    private HashMap<String, Integer> mDuplicateQueue       = null;

    DuplicateQueue() {
        mDuplicateQueue = new HashMap<String, Integer>();
    }

    private String objectToString(Object obj) {
        if (obj == null)
            return "";

        return String.valueOf(obj);
    }

    private int getDuplicateCount(String key) {
        if (mDuplicateQueue.containsKey(key))
            return mDuplicateQueue.get(key);

        return 0;
    }

    /**
     * Returns the keys ordered by ascending count, so the least repeated keys come first.
     */
    private List sortByValue(final HashMap<String, Integer> map) {
        List<String> list = new ArrayList<String>();
        list.addAll(map.keySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = map.get(o1);
                Object v2 = map.get(o2);

                return ((Comparable) v1).compareTo(v2);
            }
        });

        return list;
    }

    @SuppressWarnings("unchecked")
    private void updateDuplicateInfo(String key, int count) {
        int queueSize = mDuplicateQueue.size();
        DLog.i(TAG, "before : " + queueSize);
        // With 1000 keys, queueSize / 2 = 500 of the lowest-count keys are removed, leaving 500
        // keys plus the one put below. Keys with equal counts keep the HashMap's iteration order,
        // because the sort is stable.
        if (queueSize >= mMaxDuplicateQueueSize) {
            // Drop the half of the keys with the lowest duplicate counts
            Iterator it = sortByValue(mDuplicateQueue).iterator();
            ArrayList<String> removedKeys = new ArrayList<String>();

            for (int i = 0; i < queueSize / 2; i++) {
                String currentKey = (String) it.next();
                removedKeys.add(currentKey);
            }

            for (int i = 0; i < removedKeys.size(); i++) {
                mDuplicateQueue.remove(removedKeys.get(i));
            }

            DLog.i(TAG, "sort and remove");
        }
        // put also overwrites an existing key's count, which is how repeats are recorded.
        mDuplicateQueue.put(key, count);
        DLog.i(TAG, "after : " + mDuplicateQueue.size());
    }

    boolean checkDuplicate(NeloEvent log) {
        String body = objectToString(log.getData().get(Nelo2Constants.NELO_FIELD_BODY));
        String logLevel = objectToString(log.getData().get(Nelo2Constants.NELO_FIELD_LOGLEVEL));
        String logType = objectToString(log.getData().get(Nelo2Constants.NELO_FIELD_LOG_TYPE));
        String dmpData = objectToString(log.getData().get(Nelo2Constants.NELO_FIELD_DMPDATA));
        DLog.i(TAG, "===============================================================");
        DLog.i(TAG, "body : " + body);
        DLog.i(TAG, "logLevel : " + logLevel);
        DLog.i(TAG, "logType : " + logType);
        DLog.i(TAG, "dmpData : " + dmpData);
        if (logType.equals(Nelo2Constants.LOG_TYPE_SESSION) || logType.equals("NETWORKINSIGHTS")) {
            return false;
        }
        // Null fields become empty strings, and the fields are joined without separators and
        // reduced to String.hashCode. Any two events with the same hash therefore share one key.
        String duplicateKey = body + logLevel + logType + dmpData;
        duplicateKey = String.valueOf(duplicateKey.hashCode());
        DLog.i(TAG, "DuplicateKey : " + duplicateKey);
        DLog.i(TAG, "===============================================================");
        if (mDuplicateQueue.containsKey(duplicateKey)) {
            // Counts repeats after the first sighting: the first occurrence stores 0, the second
            // 1, the third 2.
            int duplicateCount = getDuplicateCount(duplicateKey);
            duplicateCount++;
            updateDuplicateInfo(duplicateKey, duplicateCount);
            return true;
        } else {
            updateDuplicateInfo(duplicateKey, 0);
            return false;
        }
    }
}
