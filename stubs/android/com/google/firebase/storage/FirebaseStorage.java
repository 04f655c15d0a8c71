// Stand-in for Firebase Storage (com.google.firebase.storage), which is not served. It keeps each
// bucket in a local folder, <java.io.tmpdir>/firebase-storage/<bucket>/<object path>.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;
    private final File mRoot;

    private FirebaseStorage(File root) {
        mRoot = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
        }
        return sInstance;
    }

    /**
     * @param url "gs://bucket" or "gs://bucket/path"
     */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Firebase Storage URLs must start with gs://: " + url);
        }
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        return new StorageReference(new File(mRoot, bucket), path);
    }
}
