// Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        this(database, new ArrayList<String>(), path);
    }

    private DatabaseReference(FirebaseDatabase database, List<String> parent, String path) {
        super(database, join(parent, path), null, null);
    }

    private static List<String> join(List<String> parent, String path) {
        List<String> segments = new ArrayList<>(parent);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, mPath, path);
    }

    public DatabaseReference push() {
        // Keys here are a dash and 18 digits, unlike Firebase's 20-character push ids.
        return child(mDatabase.nextPushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /**
     * Stores the value; an object is stored as its bean properties, null removes the location.
     */
    public void setValue(Object value) {
        if (mPath.isEmpty()) {
            throw new UnsupportedOperationException("the stand-in does not replace the root");
        }
        mDatabase.write(mPath, Json.toTree(value));
    }
}
