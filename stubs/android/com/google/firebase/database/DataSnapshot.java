// Stand-in for the Firebase Realtime Database's DataSnapshot (see FirebaseDatabase).
package com.google.firebase.database;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public <T> T getValue(Class<T> valueType) {
        return Json.fromTree(mValue, valueType);
    }
}
