/*
 * Renders a Drawable into a bitmap, writes a JPEG copy to app-private storage, uploads the bitmap
 * to Firebase Storage under a random name, then registers the download URL with the backend for
 * one user's photo slot. execute wraps savePhoto in a Completable. savePhoto rotates and writes
 * the bitmap, then hands it to uploadPhoto, which blocks on the storage upload and the backend
 * call and then completes or fails the emitter. The work runs on the io scheduler and the result
 * is observed on the main thread, where the profile screen's refresh indicator is stopped on
 * either outcome.
 */
package com.mellevia.appgelica.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.userPhoto.UserPhoto;
import com.mellevia.appgelica.model.userPhoto.UserPhotosService;
import com.mellevia.appgelica.profile.ProfileActivity;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UploadPhotoTask {
    private FirebaseStorage mStorage;
    private StorageReference mStorageRef;

    private Completable mUploadTask;

    private SharedPreferences mSharedPreferences;

    private Context mContext;
    /**
     * mUserId and mIndex name the photo slot. They form the local file name and the cache key
     * "userId-index", and they are passed to the backend. Index 0 also sets the hasPhoto flag.
     */
    private long mUserId;
    private int mIndex;

    public static String TAG = "UploadPhotoTask";

    public UploadPhotoTask(Context context, long userId, int index) {
        mStorage = FirebaseStorage.getInstance();
        mStorageRef = mStorage.getReferenceFromUrl("gs://photos-bucket.example");

        mContext = context;
        mUserId = userId;
        mIndex = index;

        // The same "preferences" file that Utility reads and writes; only the hasPhoto flag is
        // written here.
        mSharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void execute(final Drawable drawable) {
        mUploadTask = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // A fresh UUID is drawn on each subscription, so a repeated upload never
                // overwrites an earlier object; the backend receives the new URL instead.
                StorageReference photoRef = mStorageRef.child("photos/" + UUID.randomUUID().toString() + ".jpg");
                savePhoto(drawable, photoRef, emitter);
            }
        });

        // Subscribing starts the work at once. Anything thrown inside the create body reaches the
        // second consumer. Both paths stop the spinner only if the profile screen has set its
        // static layout.
        mUploadTask.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (ProfileActivity.swipeRefreshLayout != null) {
                            ProfileActivity.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (ProfileActivity.swipeRefreshLayout != null) {
                            ProfileActivity.swipeRefreshLayout.setRefreshing(false);
                        }
                        Log.e(TAG, "Error uploading photo", throwable);
                    }
                });
    }

    private void savePhoto(Drawable drawable, StorageReference storageRef, CompletableEmitter emitter) {
        Log.v(TAG, "in savePhotoLocally");
        ContextWrapper cw = new ContextWrapper(mContext);

        // The bitmap takes the drawable's intrinsic size. A drawable reporting -1 (no intrinsic
        // size) makes createBitmap throw, and Completable.create routes that to the error
        // consumer.
        Bitmap photo = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        File directory = cw.getDir("appgelica", Context.MODE_PRIVATE);
        File photoFile = new File(directory, mUserId + "-" + mIndex + ".jpg");

        Log.v(TAG, "file path: " + photoFile.getAbsolutePath());

        // Orientation is read from whatever file already sits at this path, before the new bitmap
        // is written to it. When no file exists yet, the IOException yields 0 and no rotation is
        // applied.
        int imageRotation = getImageRotation(photoFile);

        if (imageRotation != 0){
            photo = getBitmapRotatedByDegree(photo, imageRotation);
        }

        FileOutputStream fos = null;
        // A failed local write is only logged; the upload below still runs with the in-memory
        // bitmap.
        try {
            fos = new FileOutputStream(photoFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "error saving locally");
        }

        uploadPhoto(photo, storageRef, emitter);

        Log.v(TAG, "directory path: " + directory.getAbsolutePath());
        Log.v(TAG, "file path: " + photoFile.getAbsolutePath());
    }

    private int getImageRotation(File imageFile){
        try {
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (exif == null){
                return 0;
            }
            else {
                return exifToDegrees(orientation);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private Bitmap getBitmapRotatedByDegree(Bitmap bitmap, int rotationDegree){
        Matrix matrix = new Matrix();
        matrix.preRotate(rotationDegree);
        // With filter set to true the resampled pixels are smoothed; for 90 or 270 degrees the
        // result has width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Only the three pure rotation EXIF values map to degrees; mirrored orientations and any other
     * value give 0.
     */
    private int exifToDegrees(int exifOrientation) {
        int rotation = 0;

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { rotation = 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  rotation = 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  rotation = 270; }

        return rotation;
    }

    private void uploadPhoto(Bitmap bitmap, StorageReference storageRef, CompletableEmitter emitter) {
        Log.v(TAG, "Uploading " + mUserId + "-" + mIndex + " icon ...");
        // The bitmap is cached before the upload starts, so the discover screen can show it even
        // if the upload later fails.
        if (DiscoverActivity.sUsersImages != null) {
            DiscoverActivity.sUsersImages.put(mUserId + "-" + mIndex, bitmap);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        UploadTask uploadTask = storageRef.putBytes(baos.toByteArray());

        try {
            // Tasks.await blocks this io thread until the upload finishes and rethrows its
            // failure, which the catch below passes to emitter.onError.
            final Uri uri = Tasks.await(uploadTask).getDownloadUrl();
            Log.v(TAG, "Uploading success, applying... ");

            UserPhotosService photoService = RetrofitClient.getInstance()
                    .create(UserPhotosService.class);


            // This call also blocks, taking the first emission as the stored record; mUserId is
            // narrowed to int here.
            UserPhoto userPhoto = photoService.storeUserPhoto(
                    SessionUtils.getInstance().getHeaders(),
                    (int) mUserId,
                    mIndex,
                    uri.toString())
                    .blockingFirst();

            userPhoto.save();

            if (DiscoverActivity.sUsersImages != null) {
                DiscoverActivity.sUsersImagesUrls.put(mUserId + "-" + mIndex, uri.toString());
            }

            // Only slot 0 sets hasPhoto; other indices leave the flag untouched.
            if (mIndex == 0) {
                SharedPreferences.Editor spEdit = mSharedPreferences.edit();
                spEdit.putBoolean("hasPhoto", true);
                spEdit.apply();
                Log.v(TAG, "hasPhoto is TRUE");
            }
            emitter.onComplete();
        } catch (Exception e) {
            Log.v(TAG, "Uploading error: " + e.getMessage());
            emitter.onError(e);
        }
    }
}
