/*
 * Saves a drawable as a user's photo at a given index, both as a JPEG in the app's private
 * appgelica directory and as an upload to Firebase Storage, then records the download URL with the
 * backend. doInBackground picks a fresh UUID storage name and hands the drawable to
 * savePhotoLocally, which draws it into a bitmap, writes the file, applies any EXIF rotation and
 * calls uploadPhoto. The backend request reuses PhotosPresenter.sHeaders, so it carries the token
 * only after the presenter's poll has set it.
 */
package com.mellevia.snphotos;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadPhotoTask extends AsyncTask<Drawable, Void, Void> {

    private FirebaseStorage mStorage = FirebaseStorage.getInstance();
    private StorageReference mStorageRef = mStorage.getReferenceFromUrl("gs://your-project-id.appspot.com");
    /**
     * Set in doInBackground before uploadPhoto reads it; each execution gets a new random name
     * rather than reusing an older object's name.
     */
    StorageReference photosRef;
    private String randomName;
    private Context mContext;
    private long mUserId;
    private int mIndex;
    private SharedPreferences mSharedPreferences;
    public static String TAG = "UploadPhotoTask";

    /**
     * The long user id is cast to int for the backend call, while the local file name uses it as
     * is.
     */
    public UploadPhotoTask(Context context, long userId, int index) {
        mContext = context;
        mUserId = userId;
        mIndex = index;
        mSharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Drawable... drawables) {
        randomName = UUID.randomUUID().toString();
        photosRef = mStorageRef.child("photos/" + randomName + ".jpg");
        // Only the first drawable passed to execute() is used; extra ones are ignored.
        savePhotoLocally(drawables[0]);
        return null;
    }

    private void savePhotoLocally(Drawable drawable) {
        Log.v(TAG,"in savePhotoLocally");
        ContextWrapper cw = new ContextWrapper(mContext);

        // The bitmap takes the drawable's intrinsic size, and the bounds below make the drawable
        // fill it exactly.
        Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // path to /data/data/<package>/app_appgelica
        File directory = cw.getDir("appgelica", Context.MODE_PRIVATE);

        // Image file named after user id and photo index
        File photoFile = new File(directory, mUserId + "-" + mIndex + ".jpg");
        Log.v(TAG, "file path: "+photoFile.getAbsolutePath());

        FileOutputStream fos = null;
        try {
            // Same userId-index.jpg name that PhotosPresenter deletes and shifts, so saving at an
            // index replaces that slot's local file.
            fos = new FileOutputStream(photoFile);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // A failed write is only logged; the code still goes on to the EXIF read and the
            // upload.
            e.printStackTrace();
            Log.v(TAG, "error saving locally");
        } finally {
            Log.v(TAG, "in finally");
            try {
                if (fos != null) fos.close();
                Log.v(TAG, "saved photo locally");

                ExifInterface exifInterface = null;
                try {
                    // EXIF is read back from the file just written; an IOException here leaves bm
                    // unrotated and the upload still happens.
                    exifInterface = new ExifInterface(photoFile.getAbsolutePath());
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Matrix matrix = new Matrix();
                    // Any other orientation, including the ORIENTATION_NORMAL default, leaves the
                    // matrix as identity; 270 is applied as -90, the same turn.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(-90);
                            break;
                    }
                    // Rotation only changes the bitmap passed to uploadPhoto; the local file keeps
                    // the pixels as first written.
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.v(TAG, "error closing fos");
                e.printStackTrace();
            }
        }

        // Runs even when saving failed, since it sits after the finally block.
        uploadPhoto(bm);
        Log.v(TAG, "directory path: "+directory.getAbsolutePath());
        Log.v(TAG, "file path: "+photoFile.getAbsolutePath());
    }

    private void uploadPhoto(Bitmap bm) {
        Log.v(TAG, "Uploading "+(mUserId + "-" + mIndex)+" icon ...");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 JPEG bytes held in memory and sent with putBytes to the UUID path set in
        // doInBackground.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = photosRef.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.v(TAG, "Uploading error: "+ exception.getMessage());
                // progressDialog is a static field on PhotosFragment, checked for null on both the
                // failure and success paths before dismissing.
                if (PhotosFragment.progressDialog != null) {
                    PhotosFragment.progressDialog.dismiss();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // This URL is what the backend stores as the record's path, and what
                // PhotosPresenter.deletePhoto later parses for the storage name.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                Log.v(TAG, "Uploading success, applying... ");
                //BACKEND RECORD
                //build a new retrofit
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient okClient = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();
                // A separate Retrofit client with the same settings as the presenter's, built per
                // upload.
                Retrofit retrofit = new Retrofit.Builder()
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okClient)
                        .baseUrl(PhotosFragment.API_URL)
                        .build();
                UserPhotosService userPhotosService = retrofit.create(UserPhotosService.class);
                // Headers come from PhotosPresenter.sHeaders, so the presenter's token poll must
                // have added Authorization first.
                Flowable<UserPhoto> userPhotoFlowable = userPhotosService.storeUserPhoto(PhotosPresenter.sHeaders, (int) mUserId, mIndex, downloadUrl.toString());
                userPhotoFlowable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<UserPhoto>() {
                    @Override
                    public void accept(UserPhoto userPhoto) throws Exception {
                        //index 0: set hasPhoto to true, once the backend has the record
                        if (mIndex == 0) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean("hasPhoto", true);
                            editor.apply();
                            Log.v(TAG, "hasPhoto is TRUE");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.v(TAG, "UserPhoto store error: "+ throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
                // Dismissed right after subscribing, so the dialog closes before the backend store
                // has answered.
                if (PhotosFragment.progressDialog != null) {
                    PhotosFragment.progressDialog.dismiss();
                }
            }
        });
    }
}
