/*
 * Holds one log event as a map of string fields, built either from a stored JSON line or from a
 * copy of the shared handle fields. Callers add or remove fields, and getData() stamps the send
 * time on each call before returning the live map.
 */
package com.nhncorp.nelo2.android;

import android.text.TextUtils;

import com.nhncorp.nelo2.android.util.DLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NeloEvent {
    private final String TAG = NeloEvent.class.getName();
    private HashMap mData;

    /**
     * Empty input or malformed JSON leaves an event with no fields.
     */
    NeloEvent(String log) {
        DLog.i(TAG, "Load From File");
        mData = new HashMap();

        if (TextUtils.isEmpty(log)) {
            DLog.i(TAG, "NeloEvent empty");
            return;
        }

        try {
            JSONObject jObject = new JSONObject(log);
            Iterator<?> keys = jObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jObject.getString(key);
                mData.put(key, value);
            }
            DLog.i(TAG, "NeloEvent : " + mData.toString());
        } catch (JSONException e) {
            DLog.i(TAG, "NeloEvent Failed : " + e.getMessage());
            e.printStackTrace();
            // Clears keys read before the failure so a partly parsed event is never kept.
            mData.clear();
        }
    }

    NeloEvent() {
        // getHandleData() already returns a new map and clone() copies it again, so later put or
        // remove calls never change NeloHandle's fields.
        mData = (HashMap) NeloHandle.getInstance().getHandleData().clone();
    }

    /**
     * An empty key or value is ignored, so put() cannot blank a field; use remove() for that.
     */
    public void put(String key, String value) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;    
        }
        
        mData.put(key, value);
    }

    void remove(String key) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        if (mData.containsKey(key)) {
            mData.remove(key);
        }
    }

    public HashMap getData() {
        // Overwrites the send time on every call, so the value reflects the latest call and the
        // returned map is the event's own, not a copy.
        mData.put(Nelo2Constants.NELO_FIELD_SENDTIME, String.valueOf(System.currentTimeMillis()));
        return mData;
    }
}
