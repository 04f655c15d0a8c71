/*
 * Fills one photo slot's ImageView for a user and photo index, trying a private local file first
 * and the photos API second. doInBackground runs loadImageFromStorage off the main thread, and
 * when the file decodes, onPostExecute puts the bitmap on the view. When the file is missing,
 * downloadImage fetches the user's photo list and has Picasso load the entry with the matching
 * index straight into the view, so the task returns null on that path. Both paths raise the shared
 * static PhotosFragment.sLastPhotoIndex to this index when it is higher.
 */
package com.mellevia.snphotos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.provider.PicassoProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadPhotoTask extends AsyncTask<Void, Void, Bitmap> {
  public static String TAG = "DownloadPhotoTask";
  private FirebaseStorage storage = FirebaseStorage.getInstance();
  /**
   * Built when the task is constructed, although the loading code never reads it.
   */
  private StorageReference storageRef = storage.getReferenceFromUrl("gs://photos-bucket.example");
  private Context mContext;
  private ImageView ivPicture;
  private int mWidth;
  private int mHeight;
  private int mUserId;
  private int mIndex;
  private SharedPreferences mSharedPreferences;
  private boolean mIsFromGallery = false;
  Retrofit retrofit;

  /**
   * Uses an 800 by 800 size, which affects only the network path: it feeds Picasso's resize, while
   * the local file is decoded at full size.
   */
  public DownloadPhotoTask(Context context, int userId, int index, ImageView ivPicture) {
    this.mContext = context;
    this.mUserId = userId;
    this.mIndex = index;
    this.ivPicture = ivPicture;
    this.mWidth = 800;
    this.mHeight = 800;
  }

  /**
   * Lets the caller choose the resize dimensions Picasso applies when the photo comes from the
   * API.
   */
  public DownloadPhotoTask(Context context, int userId, int index, ImageView ivPicture, int width, int height) {
    this.mContext = context;
    this.mUserId = userId;
    this.mIndex = index;
    this.ivPicture = ivPicture;
    this.mWidth = width;
    this.mHeight = height;
  }

  public DownloadPhotoTask(Context context, int userId, int index, ImageView ivPicture, boolean isFromGallery) {
    this.mContext = context;
    this.mUserId = userId;
    this.mIndex = index;
    this.ivPicture = ivPicture;
    this.mWidth = 800;
    this.mHeight = 800;
    this.mIsFromGallery = isFromGallery;
  }

  @Override
  protected Bitmap doInBackground(Void... voids) {
    return loadImageFromStorage();
  }

  /**
   * Returns null both when the file is missing, after starting the network fallback, and when
   * BitmapFactory cannot decode it. If only close() throws, b is already decoded, so the bitmap is
   * still returned and a debug line is logged.
   */
  private Bitmap loadImageFromStorage() {

    Bitmap b = null;
    try {
      // The local copy that UploadPhotoTask saves: "<userId>-<index>.jpg" in the "appgelica" dir.
      File f = new File(mContext.getDir("appgelica", Context.MODE_PRIVATE), mUserId  + "-" +  mIndex + ".jpg");
      // For user 7 and index 2 this opens 7-2.jpg; a missing file makes this constructor throw
      // FileNotFoundException, which selects the network path.
      FileInputStream in = new FileInputStream(f);
      b = BitmapFactory.decodeStream(in);
      in.close();

    } catch (FileNotFoundException e) {
      // No local copy; fetch the photo from the API instead.
      downloadImage();
    } catch (IOException e) {
      Log.d(TAG, "closing " + mUserId + "-" + mIndex + " failed");
    }
    return b;
  }

  /**
   * Runs on doInBackground's worker thread; the Rx chain requests the list on a new thread and
   * delivers it on the main thread, where Picasso may touch the ImageView.
   */
  private void downloadImage() {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

    OkHttpClient httpClient = new OkHttpClient.Builder()
        .addInterceptor(logging)
        .build();

    // The client and Retrofit instance are rebuilt on every network fallback; headers and bodies
    // are not logged, they carry session data.
    retrofit = new Retrofit.Builder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(PhotosFragment.API_URL)
        .client(httpClient)
        .build();

    // The same drawable serves as placeholder and error image, so a failed load leaves the slot
    // showing the empty-slot image that PhotosFragment compares against.
    final Drawable placeholder = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.profile_avatar_placeholder_large, null);

    // PhotosPresenter.sHeaders supplies the request headers; a failed request reaches the
    // Throwable consumer and leaves the view unchanged.
    retrofit.create(UserPhotosService.class).getUserPhotosFromUser(PhotosPresenter.sHeaders, mUserId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<UserPhoto>>() {
          @Override
          public void accept(List<UserPhoto> userPhotos) throws Exception {
            if (!userPhotos.isEmpty()) {
              for (UserPhoto userPhoto : userPhotos) {
                // Every entry whose photo index equals mIndex starts a load into the same view.
                if (userPhoto.getPhotoIndex() == mIndex) {
                  PicassoProvider.get()
                      .load(userPhoto.getPath())
                      .placeholder(placeholder)
                      .error(placeholder)
                      .resize(mWidth, mHeight)
                      .into(ivPicture);

                  // Both this >= and the > in onPostExecute leave the counter at the larger of its
                  // old value and mIndex: with the counter at 1, index 3 sets it to 3 and index 0
                  // leaves it at 1.
                  if (mIndex >= PhotosFragment.sLastPhotoIndex)
                    PhotosFragment.sLastPhotoIndex = mIndex;
                }
              }
            }
          }
        },
        new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
          }
        });
  }

  /**
   * Runs on the main thread; a null result changes neither the counter nor the view, leaving the
   * network path to fill the slot.
   */
  @Override
  protected void onPostExecute(Bitmap result) {
    if (result != null) {
      if (mIndex > PhotosFragment.sLastPhotoIndex)
        PhotosFragment.sLastPhotoIndex = mIndex;
      if (ivPicture != null)
        ivPicture.setImageBitmap(result);
    }
  }
}
