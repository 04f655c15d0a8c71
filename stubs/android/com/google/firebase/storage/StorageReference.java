// Stand-in for Firebase Storage's StorageReference (see FirebaseStorage): an object path in a
// bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final File mBucket;
    private final String mPath;

    StorageReference(File bucket, String path) {
        mBucket = bucket;
        mPath = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(mBucket, mPath.isEmpty() ? path : mPath + "/" + path);
    }

    public UploadTask putBytes(byte[] bytes) {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
        return new UploadTask(new UploadTask.TaskSnapshot(downloadUrl()), null);
    }

    public Task<Void> delete() {
        // Here a missing object fails with an IOException; Firebase gives a StorageException.
        return file().delete() ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new IOException("Object does not exist at location: " + mPath));
    }

    public Task<Uri> getDownloadUrl() {
        return file().exists() ? Tasks.forResult(downloadUrl())
                : Tasks.<Uri>forException(new IOException("Object does not exist at location: " + mPath));
    }

    private File file() {
        return new File(mBucket, mPath);
    }

    /**
     * A file: Uri whose last segment is the encoded object path ("photos%2Fname.jpg"), as in a
     * Firebase download URL; its decoded path is the file.
     */
    private Uri downloadUrl() {
        return Uri.parse("file://" + mBucket.getAbsolutePath() + "/" + Uri.encode(mPath));
    }
}
