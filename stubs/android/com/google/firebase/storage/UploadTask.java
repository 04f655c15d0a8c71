// Stand-in for Firebase Storage's UploadTask (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {

        private final Uri mDownloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            mDownloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return mDownloadUrl;
        }
    }
}
