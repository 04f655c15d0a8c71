/*
 * Loads one photo of one user into an ImageView, where the photo is named by a user id and a photo
 * index. On a worker thread it first tries to decode a JPEG named from the id and index in a fixed
 * app-private directory. If that file is missing, it resolves the owning user from preferences,
 * the local database or the users API, then passes that user to applyToUser. applyToUser checks
 * two static MainActivity caches keyed "remoteId-index": one holds bitmaps and the other holds
 * photo URLs. It then falls back to the local photo table and finally the photos API, loading the
 * chosen URL with Picasso. Along the way it updates ProfileActivity.sLastPhotoIndex,
 * GalleryPresenter's loading status and a hasPhoto preference.
 */
package com.mellevia.appgelica.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.provider.PicassoProvider;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.gallery.GalleryPresenter;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.model.userPhoto.UserPhoto;
import com.mellevia.appgelica.model.userPhoto.UserPhotosService;
import com.mellevia.appgelica.profile.ProfileActivity;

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

/**
 * Each instance handles one id/index pair and, as an AsyncTask, is executed once; the Bitmap
 * result is non-null only when the local file decoded.
 */
public class DownloadPhotoTask extends AsyncTask<Void, Void, Bitmap> {

    public static String TAG = "DownloadPhotoTask";

    /**
     * Used for preferences, drawables and runOnUiThread; the branches that post to the UI thread
     * cast it to Activity, so those paths need an Activity context.
     */
    private Context mContext;
    /**
     * Used in the local file name, the lookups and the onPostExecute cache key; with the UserL
     * constructor it is the remote id, or the local id when the remote id is 0.
     */
    private long mUserId;
    private int mIndex;
    private ImageView ivPicture;
    /**
     * Only the UserL constructor sets this; when it is null, downloadImage looks the user up
     * itself.
     */
    private UserL mUser;
    /**
     * Assigned in downloadImage before applyToUser runs; the hasPhoto writes in applyToUser rely
     * on that.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Target size passed to Picasso's resize; 800 by 800 unless the width/height constructor is
     * used.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Only the gallery constructor sets this; when true, each completion path clears
     * GalleryPresenter's loading status.
     */
    private boolean mIsFromGallery = false;

    /**
     * Built in downloadImage and reused by applyToUser to create the photo service, so applyToUser
     * must not run before downloadImage.
     */
    Retrofit retrofit;
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    private StorageReference storageRef = storage.getReferenceFromUrl("gs://example-project.appspot.com");

    public DownloadPhotoTask(Context context, long userId, int photoIndex, ImageView imageView) {
        mContext = context;
        mUserId = userId;
        mIndex = photoIndex;

        ivPicture = imageView;

        mWidth = 800;
        mHeight = 800;
    }

    public DownloadPhotoTask(Context context, long userId, int photoIndex, ImageView imageView, int width, int height) {
        mContext = context;
        mUserId = userId;
        mIndex = photoIndex;

        ivPicture = imageView;

        mWidth = width;
        mHeight = height;
    }

    public DownloadPhotoTask(Context context, long userId, int photoIndex, ImageView imageView, boolean isFromGallery) {
        mContext = context;
        mUserId = userId;
        mIndex = photoIndex;

        ivPicture = imageView;

        mWidth = 800;
        mHeight = 800;

        mIsFromGallery = isFromGallery;
    }

    public DownloadPhotoTask(Context context, UserL user, int photoIndex, ImageView imageView) {
        mContext = context;
        mUser = user;
        // Prefers the remote id and falls back to the local one when it is 0: remoteId 0 with id 7
        // gives 7, while remoteId 42 gives 42.
        mUserId = (mUser.getRemoteId() == 0) ? user.getId() : user.getRemoteId();
        mIndex = photoIndex;

        ivPicture = imageView;

        mWidth = 800;
        mHeight = 800;
    }

    /**
     * Runs on a worker thread; on a local miss, the database and network work started from here
     * goes on after this returns null.
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        //if image not found in private storage, download
        return loadImageFromStorage();
    }

    private Bitmap loadImageFromStorage() {


        Log.d(TAG, "1");

        File file;

        try {

            // The name joins id and index, so user 42 with index 3 reads 42-3.jpg from the fixed
            // directory.
            file = new File("/data/user/0/com.mellevia.appgelica/app_appgelica/"+mUserId+"-"+mIndex+".jpg");
            Log.d(TAG, "path: "+file.getAbsolutePath());

            FileInputStream in = new FileInputStream(file);
            // decodeStream returns null for an unreadable image; that null is returned as is, so
            // no download starts and onPostExecute does nothing.
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();

            return b;

        } catch (FileNotFoundException e) {

            Log.d(TAG, "image "+mUserId+"-"+mIndex+" not found locally, downloading...");
            // Only a missing file triggers the remote path; null is still returned, and any image
            // arrives later through Picasso, not through onPostExecute.
            downloadImage();

            return null;
        } catch (IOException e) {
            // A failure while closing the stream discards the bitmap that was already decoded.
            Log.d(TAG, "closing " + mUserId + "-" + mIndex + " failed");
            return null;
        }

    }

    /**
     * Called on the worker thread. It picks which UserL to pass to applyToUser from four cases,
     * depending on whether mUserId matches the stored remote id and whether mUser was given.
     */
    private void downloadImage() {

        Log.d(TAG, "mUser: " + mUser);

        Log.d(TAG, "3");

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // BASIC logging writes the request and response lines of each call made through this
        // client.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ActivityUtils.API_URL)
                .client(client)
                .build();

        mSharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        //mUserId is different than the remote user id stored on the phone
        if (mUserId != mSharedPreferences.getLong("remoteUserId", 0)) {

            Log.d(TAG, "4 = mUserId different than sharedPreferences' remoteUserId");

            if (mUser == null) {

                Log.d(TAG, "5 = mUser is null");

                UsersService usersService = retrofit.create(UsersService.class);

                // Searches the local users table by remote id; the API is called only when nothing
                // matches.
                final List<UserL> userRemoteIdQuery = UserL.find(UserL.class, "remote_id = ?", ""+mUserId);

                //user does not exist in DB, make call to API
                if (userRemoteIdQuery == null || userRemoteIdQuery.isEmpty()) {

                    Log.d(TAG, "6 == user id: "+mUserId);

                    // The request runs on a new thread and its result arrives on the main thread,
                    // so applyToUser then runs there; on error, only a log is written and the view
                    // is left unchanged.
                    usersService.getUser(SessionUtils.getInstance().getHeaders(), mUserId)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<UserL>() {
                                @Override
                                public void accept(@NonNull UserL user) throws Exception {
                                    Log.d(TAG, "user: "+user.toString());
                                    // Copies the returned id into remoteId so that the cache keys
                                    // applyToUser builds from getRemoteId use it.
                                    user.setRemoteId(user.getId());
                                    applyToUser(user);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    Log.d(TAG, "ERROR: "+throwable.getMessage());
                                    throwable.printStackTrace();
                                }
                            });

                //user exists in DB
                } else {

                    Log.d(TAG, "6 = user exists locally");
                    // With several matching rows, the first one is used.
                    applyToUser(userRemoteIdQuery.get(0));

                }

            //user is not null
            } else {

                //use the local id as remote id when none is set
                if (mUser.getRemoteId() == 0)  {
                    // Keeps the keys built in applyToUser consistent with the constructor, which
                    // already used the local id for mUserId in this case.
                    mUser.setRemoteId(mUser.getId());
                }

                applyToUser(mUser);

            }

        //mUserId is the same as remote user id in sharedPreferences
        } else {

            //no user given: load the current user by the id stored in preferences
            if (mUser == null) {

                // If no stored user matches, applyToUser is not called and the view keeps whatever
                // it showed.
                UserL sharedPreferencesUser = UserL.findById(UserL.class, mSharedPreferences.getLong("userId", 0));

                if (sharedPreferencesUser != null) {
                    applyToUser(sharedPreferencesUser);
                }

            } else {

                applyToUser(mUser);
            }
        }


    }

    /**
     * Decides how to fill the view for one resolved user, using keys of the form remoteId-index,
     * such as 42-3. It can be entered on the worker thread or on the main thread, depending on
     * which path in downloadImage reached it.
     */
    private void applyToUser(final UserL user) {

        Log.d(TAG, "7 = applying to user with id "+user.getRemoteId());

        final Drawable placeholder;

        // Only the exact value male selects the first drawable; any other gender gets the second.
        if (user.getGender().equals("male")) {
            placeholder = mContext.getDrawable(R.drawable.empty1_reduced);
        } else {
            placeholder = mContext.getDrawable(R.drawable.placeholder_female_reduced);
        }

        if (MainActivity.sUsersImages != null) {
            Log.d(TAG, "MainActivity.sUsersImages.get(user.getRemoteId() + \"-\" + mIndex [" + mIndex + "]) == null: " + (MainActivity.sUsersImages.get(user.getRemoteId() + "-" + mIndex) == null));
        }

        //sUsersImages has been initialized and there isn't an image for this id and index
        if (MainActivity.sUsersImages != null && MainActivity.sUsersImages.get(user.getRemoteId() + "-" + mIndex) == null) {

            Log.d(TAG, "8 = sUsersImages is not null and sUsersImages.get(user id and index) is null");

            // Shared by the URL-cache and database paths; on success it shows the bitmap and
            // stores it in sUsersImages, so a later task for the same key takes the else branch.
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    Log.d(TAG, "8 == user id: "+user.getRemoteId());

                    if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);

                    if (ivPicture != null) {

                        //the photo belongs to the signed-in user
                        if (MainActivity.sUser != null && user.getRemoteId() == MainActivity.sUser.getRemoteId()) {

                            ivPicture.setImageBitmap(bitmap);

                            // Raised only for the signed-in user and only upward, with a strict
                            // comparison.
                            if (mIndex >  ProfileActivity.sLastPhotoIndex)  {
                                ProfileActivity.sLastPhotoIndex = mIndex;
                                Log.d(TAG, "last photo index: "+ProfileActivity.sLastPhotoIndex);
                            }

                        } else {
                            ivPicture.setImageBitmap(bitmap);
                        }
                    }

                    // sUsersImages was non-null when this branch was chosen, and this put relies
                    // on it still being set.
                    MainActivity.sUsersImages.put(user.getRemoteId() + "-" + mIndex, bitmap);

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Failure is only logged; this callback neither changes the view nor clears
                    // the gallery flag.
                    Log.d(TAG, "bitmap failed for index "+mIndex);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Log.d(TAG, "* ivPicture != null | "+(ivPicture != null));

            if (ivPicture != null) {

                Log.d(TAG, "* ivPicture.getTag() == null | "+(ivPicture.getTag() == null));

                if (ivPicture.getTag() != null) {
                    Log.d(TAG, "* ivPicture.getTag().toString() | "+ivPicture.getTag().toString());
                    Log.d(TAG, "* ivPicture.getTag().equals(target) | "+ivPicture.getTag().equals(target));
                }
            }

            //store the target as the view's tag
            if (ivPicture != null && (ivPicture.getTag() == null || !(ivPicture.getTag() instanceof String))) {
                Log.d(TAG, "* setting tag = target");
                ivPicture.setTag(target);
            }

            //if image's url is in table
            if (MainActivity.sUsersImagesUrls.get(user.getRemoteId() + "-" + mIndex) != null) {

                Log.d(TAG, "9 = MainActivity.sUsersImagesUrls.get(user.getRemoteId() + \"-\" + mIndex) != null");

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PicassoProvider.get().load(Uri.parse(MainActivity.sUsersImagesUrls.get(user.getRemoteId() + "-" + mIndex))) .placeholder(placeholder).error(placeholder)
                                .resize(mWidth, mHeight).into(target);

                        // The flag is cleared as soon as the load starts, not when it ends.
                        if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);
                    }
                });

            } else {

                Log.d(TAG, "10 = MainActivity.sUsersImagesUrls.get(user.getRemoteId() + \"-\" + mIndex) == null");

                // The local table is queried by user_id and photo_index, both passed as strings.
                final List<UserPhoto> userPhotoPathQuery = UserPhoto.find(UserPhoto.class, "user_id = ? AND photo_index = ?", "" + user.getRemoteId(), "" + mIndex);

                if (userPhotoPathQuery.isEmpty()) {

                    Log.d(TAG, "11 = userPhotoPathQuery is empty");

                    final UserPhotosService userPhotosService = retrofit.create(UserPhotosService.class);

                    // Fetches every photo of the user in one request; the request uses mUserId
                    // narrowed to int, not the user's remote id.
                    userPhotosService.getUserPhotosFromUser(SessionUtils.getInstance().getHeaders(), (int) mUserId)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<UserPhoto>>() {
                                @Override
                                public void accept(List<UserPhoto> userPhotos) throws Exception {
                                    // An empty list leaves the view as it is and, unlike the error
                                    // consumer, does not clear the gallery flag.
                                    if (!userPhotos.isEmpty()) {
                                        if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);
                                        for (UserPhoto userPhoto : userPhotos) {
                                            // URLs for every returned index are cached, so later
                                            // tasks for this user's other indexes take the
                                            // URL-cache branch without another request.
                                            MainActivity.sUsersImagesUrls.put(user.getRemoteId() + "-" + userPhoto.getPhotoIndex(), userPhoto.getPath());

                                            if (userPhoto.getPhotoIndex() == mIndex) {

                                                if (ivPicture != null) {
                                                    // This path loads straight into the view rather than
                                                    // through target, so no bitmap is added to
                                                    // sUsersImages here.
                                                    PicassoProvider.get().load(userPhoto.getPath()).placeholder(placeholder).error(placeholder).resize(mWidth, mHeight).into(ivPicture);
                                                }

                                                if (mIndex >= ProfileActivity.sLastPhotoIndex) {
                                                    ProfileActivity.sLastPhotoIndex = mIndex;
                                                    Log.d(TAG, "last photo index: "+ProfileActivity.sLastPhotoIndex);
                                                }
                                            }

                                            Log.d(TAG, "userPhoto: "+userPhoto.toString());

                                            // A row is saved only when no row has the same user,
                                            // index and path, so a changed path is saved as an
                                            // extra row.
                                            final List<UserPhoto> userPhotoPathRegularQuery = UserPhoto.find(UserPhoto.class, "user_id = ? AND photo_index = ? AND path = ?", "" + userPhoto.getUserId(), "" + userPhoto.getPhotoIndex(), userPhoto.getPath());

                                            if (userPhotoPathRegularQuery.isEmpty()) {
                                                Log.d(TAG, "saving userPhoto");
                                                userPhoto.save();
                                            }
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                // The view keeps its previous image or placeholder; the gallery
                                // stops waiting.
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.d(TAG, "photos load error: " + throwable.getMessage());
                                    if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);
                                }
                            });

                } else {

                    Log.d(TAG, "12 = userPhotoPathQuery is not empty");

                    // With several rows for the index, the first row's path is used and also
                    // stored in the URL cache.
                    final String path = userPhotoPathQuery.get(0).getPath();

                    MainActivity.sUsersImagesUrls.put(user.getRemoteId() + "-" + mIndex, path);

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This load sets no placeholder or error drawable, unlike the other
                            // loads.
                            PicassoProvider.get().load(path).resize(mWidth, mHeight).into(target);
                        }
                    });

                    if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);

                    // Unlike onBitmapLoaded, this raises the index for any user and uses >=, so an
                    // equal index is written again.
                    if (mIndex >= ProfileActivity.sLastPhotoIndex) {
                        ProfileActivity.sLastPhotoIndex = mIndex;
                        Log.d(TAG, "last photo index: "+ProfileActivity.sLastPhotoIndex);
                    }

                }

            }

        //SUsers images is null or there is an entry for that user id + index
        } else {

            Log.d(TAG, "13 = sUsersImages is null or sUsersImages.get(user id and index) is not null");

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d(TAG, "run() on else for id "+user.getRemoteId()+" and index "+mIndex);
                    Log.d(TAG, "is from gallery? "+ mIsFromGallery);

                    if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);

                    // With no signed-in user cached, the photo comes from the database or the API
                    // rather than from sUsersImages.
                    if (MainActivity.sUser == null) {

                        Log.d(TAG, "14 = sUser is null");

                        //find user photo
                        final List<UserPhoto> userPhotoRemoteIdQuery = UserPhoto.find(UserPhoto.class,
                                                                              "user_id = ? AND photo_index = ?", "" + user.getRemoteId(), "" + mIndex);

                        //doesn't exist
                        if (userPhotoRemoteIdQuery.isEmpty()) {

                            Log.d(TAG, "15 = user photo doesn't exist locally");

                            final UserPhotosService userPhotosService = retrofit.create(UserPhotosService.class);

                            userPhotosService.getUserPhotosFromUser(SessionUtils.getInstance().getHeaders(), (int) mUserId)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<UserPhoto>>() {
                                        @Override
                                        public void accept(List<UserPhoto> userPhotos) throws Exception {
                                            if (!userPhotos.isEmpty()) {
                                                Log.d(TAG, "17 = user has photos");
                                                for (UserPhoto userPhoto: userPhotos) {

                                                    Log.d(TAG, "userPhoto: "+userPhoto.toString());

                                                    final List<UserPhoto> userPhotoPathRegularQuery = UserPhoto.find(UserPhoto.class, "user_id = ? AND photo_index = ? AND path = ?", ""+userPhoto.getUserId(), ""+userPhoto.getPhotoIndex(), userPhoto.getPath());

                                                    if (userPhotoPathRegularQuery.isEmpty()) {
                                                        Log.d(TAG, "saving userPhoto");
                                                        userPhoto.save();
                                                    }

                                                    if (userPhoto.getPhotoIndex() == mIndex) {
                                                        // Unlike the earlier fetch path, the returned URLs
                                                        // are not put into sUsersImagesUrls here, so a later
                                                        // task repeats this lookup.
                                                        PicassoProvider.get().load(userPhoto.getPath()).placeholder(placeholder).error(placeholder).resize(mWidth, mHeight).into(ivPicture);

                                                        // Only index 0 marks hasPhoto here; the stored-row
                                                        // path below marks it for any index.
                                                        if (mIndex == 0) {
                                                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                                                            editor.putBoolean("hasPhoto", true);
                                                            editor.apply();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        // Errors are ignored, and the view keeps its previous
                                        // content.
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                        }
                                    });

                        //exists
                        } else {

                            Log.d(TAG, "16 = user photo exists locally");

                            //load the stored photo and remember that the user has one
                            if (ivPicture != null) {
                                PicassoProvider.get().load(userPhotoRemoteIdQuery.get(0).getPath()).placeholder(placeholder).error(placeholder).resize(mWidth, mHeight).into(ivPicture);

                                // hasPhoto is written only when a view is present, whichever index
                                // was requested.
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putBoolean("hasPhoto", true);
                                editor.apply();
                            }

                        }

                    //user is MainActivity.sUser
                    } else if (MainActivity.sUser != null && user.getRemoteId() == MainActivity.sUser.getRemoteId()) {

                        Log.d(TAG, "18 = user is not null and is THE user");

                        if (ivPicture != null) {
                            // The bitmap is read from sUsersImages on the UI thread. If that map
                            // is null, or no longer holds this key, the view shows nothing.
                            ivPicture.setImageBitmap(MainActivity.sUsersImages == null ? null : MainActivity.sUsersImages.get(user.getRemoteId() + "-" + mIndex));
                        }
                        // Raised for the signed-in user with >=, even when no bitmap was found for
                        // the key.
                        if (mIndex >=  ProfileActivity.sLastPhotoIndex) {
                            ProfileActivity.sLastPhotoIndex = mIndex;
                            Log.d(TAG, "last photo index: "+ProfileActivity.sLastPhotoIndex);
                        }

                    //user is not MainActivity.sUser
                    } else {

                        Log.d(TAG, "18 = user is not null and is not THE user");

                        if (ivPicture != null) {
                            // Same read as for the signed-in user, but sLastPhotoIndex is left
                            // unchanged for other users.
                            ivPicture.setImageBitmap(MainActivity.sUsersImages == null ? null : MainActivity.sUsersImages.get(user.getRemoteId() + "-" + mIndex));
                        }

                    }


                }
            });

        }
    }



    /**
     * Runs on the main thread with doInBackground's result; after a local hit it raises the last
     * index, caches the bitmap, clears the gallery flag and shows the image.
     */
    @Override
    protected void onPostExecute(Bitmap result) {

        //result is only non-null when the photo was found in private storage
        Log.d(TAG, "2");
        if (result != null) {

            Log.d(TAG, "not null onPostExecute");

            // Strict comparison: an equal index leaves the value unchanged.
            if (mIndex >  ProfileActivity.sLastPhotoIndex) {
                ProfileActivity.sLastPhotoIndex = mIndex;
                Log.d(TAG, "last photo index: "+ProfileActivity.sLastPhotoIndex);
            }

            if (MainActivity.sUsersImages != null) {
                // Keyed with mUserId, which for the UserL constructor is already the remote id or
                // the local fallback; the cache is written only when it exists.
                MainActivity.sUsersImages.put(mUserId + "-" + mIndex, result);
            }

            if (mIsFromGallery) GalleryPresenter.setLoadingStatus(false);

            if (ivPicture != null) {
                ivPicture.setImageBitmap(result);
            }

        }

    }
}
