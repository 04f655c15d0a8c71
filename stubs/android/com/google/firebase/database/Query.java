// Stand-in for the Firebase Realtime Database's Query (see FirebaseDatabase): the children of a
// location, optionally those whose child orderBy equals a value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final String mOrderBy;
    private final Object mEqualTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object equalTo) {
        mDatabase = database;
        mPath = Collections.unmodifiableList(path);
        mOrderBy = orderBy;
        mEqualTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(mDatabase, mPath, path, null);
    }

    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderBy, value);
    }

    public Query equalTo(double value) {
        return new Query(mDatabase, mPath, mOrderBy, value);
    }

    /**
     * Calls onChildAdded for each matching child there is now, then for each change.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        ChildListener childListener = new ChildListener(listener);
        synchronized (mDatabase) {
            mDatabase.mChildListeners.add(childListener);
        }
        childListener.dispatchChanges();
        return listener;
    }

    /**
     * Stops calling the listener for this query's children.
     */
    public void removeEventListener(ChildEventListener listener) {
        synchronized (mDatabase) {
            for (Iterator<ChildListener> it = mDatabase.mChildListeners.iterator(); it.hasNext(); ) {
                ChildListener registered = it.next();
                if (registered.mListener == listener && registered.isOn(this)) {
                    it.remove();
                }
            }
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value = mOrderBy == null ? Json.copy(mDatabase.read(mPath)) : new LinkedHashMap<>(matchingChildren());
        final String key = mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
        mDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(key, value));
            }
        });
    }

    /**
     * Copies of the matching children, by key in key order.
     */
    Map<String, Object> matchingChildren() {
        // Plain string order here; Firebase puts keys that parse as 32-bit integers first, in
        // numeric order.
        Map<String, Object> result = new TreeMap<>();
        synchronized (mDatabase) {
            Object node = mDatabase.read(mPath);
            if (!(node instanceof Map)) {
                return result;
            }
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                if (mOrderBy == null || matches(entry.getValue())) {
                    result.put((String) entry.getKey(), Json.copy(entry.getValue()));
                }
            }
        }
        return result;
    }

    private boolean matches(Object child) {
        Object value = child;
        for (String segment : mOrderBy.split("/")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        if (mEqualTo == null || value == null) {
            return mEqualTo == null;
        }
        if (mEqualTo instanceof Double) {
            return value instanceof Number && ((Number) value).doubleValue() == (Double) mEqualTo;
        }
        return mEqualTo.equals(value);
    }

    /**
     * One registered child listener, with the children it has been told about.
     */
    class ChildListener {
        private final ChildEventListener mListener;
        private Map<String, Object> mKnown = new LinkedHashMap<>();

        ChildListener(ChildEventListener listener) {
            mListener = listener;
        }

        boolean isOn(Query query) {
            return mPath.equals(query.mPath) && String.valueOf(mOrderBy).equals(String.valueOf(query.mOrderBy))
                    && String.valueOf(mEqualTo).equals(String.valueOf(query.mEqualTo));
        }

        /**
         * onChildMoved is never called here, though Firebase calls it when a child's sort position
         * changes.
         */
        synchronized void dispatchChanges() {
            final Map<String, Object> now = matchingChildren();
            final Map<String, Object> before = mKnown;
            mKnown = now;
            final List<Runnable> calls = new ArrayList<>();
            String previous = null;
            for (final Map.Entry<String, Object> entry : now.entrySet()) {
                final String previousKey = previous;
                final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (!before.containsKey(entry.getKey())) {
                    calls.add(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onChildAdded(snapshot, previousKey);
                        }
                    });
                } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                    calls.add(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onChildChanged(snapshot, previousKey);
                        }
                    });
                }
                previous = entry.getKey();
            }
            for (final Map.Entry<String, Object> entry : before.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    calls.add(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            for (Runnable call : calls) {
                mDatabase.post(call);
            }
        }
    }
}
