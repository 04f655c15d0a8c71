// Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served:
// one JSON tree in memory, shared by the whole process. Listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    /** The tree: maps of children, with String, Long, Double and Boolean leaves. */
    final Map<String, Object> mRoot = new LinkedHashMap<>();
    final List<Query.ChildListener> mChildListeners = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private long mLastPushTime;
    private int mPushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Unique keys that sort in the order they were made.
     */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= mLastPushTime) {
            mPushCounter++;
        } else {
            mLastPushTime = now;
            mPushCounter = 0;
        }
        return String.format("-%013d%05d", mLastPushTime, mPushCounter);
    }

    synchronized Object read(List<String> path) {
        Object node = mRoot;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        synchronized (this) {
            Map<String, Object> node = mRoot;
            for (int i = 0; i < path.size() - 1; i++) {
                Object child = node.get(path.get(i));
                if (!(child instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    child = new LinkedHashMap<String, Object>();
                    node.put(path.get(i), child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                // A parent left empty stays here as an empty map; Firebase drops nodes with no
                // children.
                node.remove(last);
            } else {
                node.put(last, value);
            }
        }
        List<Query.ChildListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mChildListeners);
        }
        for (Query.ChildListener listener : listeners) {
            listener.dispatchChanges();
        }
    }
}
