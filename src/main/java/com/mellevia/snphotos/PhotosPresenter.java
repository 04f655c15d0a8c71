/*
 * Loads, deletes and refreshes a user's six profile photos against a REST backend and a Firebase
 * Storage bucket, after first getting a bearer token for the device. start() must run first: it
 * builds the shared Retrofit client, requests a token, and polls SharedPreferences until a fresh
 * token appears, then fills sHeaders and loads the photos. deletePhoto chains a storage delete, a
 * backend delete, an index update and local file renames, then reloads. The token poll and token
 * retries are posted on mHandler, so stop() cancels them together.
 */
package com.mellevia.snphotos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PhotosPresenter implements PhotosContract.Presenter {

    private PhotosContract.View mView;
    private Context mContext;
    private int mUserId;
    private Retrofit retrofit;
    private FirebaseStorage mStorage = FirebaseStorage.getInstance();
    /**
     * Bucket root; photos sit under photos/ with the UUID file names UploadPhotoTask picks, which
     * deletePhoto rebuilds from a record's path.
     */
    private StorageReference storageRef = mStorage.getReferenceFromUrl("gs://your-project-id.appspot.com");
    /**
     * Opened in start() on the same preferences file that getAuthToken writes the token to and
     * UploadPhotoTask writes hasPhoto to.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Runs the token poll and the token requests again, until stop().
     */
    private final Handler mHandler = new Handler();
    /**
     * Static so UploadPhotoTask can send the same headers; start() replaces it with an empty map,
     * so requests made before the poll adds Authorization go out without it.
     */
    public static Map<String,String> sHeaders;
    public static String TAG = "PhotosPresenter";

    /**
     * Only stores its arguments; the client, preferences and token are set up in start().
     */
    public PhotosPresenter(PhotosContract.View view, Context context, int userId) {
        mView = view;
        mContext = context;
        mUserId = userId;
    }

    @Override
    public void start() {
        mSharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sHeaders = new HashMap<>();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        // Built before getAuthToken runs, which creates its AuthService from this instance;
        // deletePhoto also reads this field, so it depends on start() having run.
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .baseUrl(PhotosFragment.API_URL)
                .build();
        getAuthToken(mContext);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A token counts only if it is non-empty and the current time in epoch seconds is
                // below token_expires_at; otherwise the check repeats every 500 ms until stop().
                if (!mSharedPreferences.getString("token","").equals("") && (int)(System.currentTimeMillis()/1000) < mSharedPreferences.getInt("token_expires_at",0)) {
                    // Valid token: the header is set, photos load, and the runnable is not posted
                    // again, so the poll ends here.
                    sHeaders.put("Authorization", "Bearer "+mSharedPreferences.getString("token",""));
                    loadStoragePhotos(mUserId);
                } else {
                    mHandler.postDelayed(this, 500);
                }
            }
        };
        // First check runs 100 ms after start(); an unexpired token stored by an earlier run
        // passes it straight away, before the new token request answers.
        mHandler.postDelayed(runnable,100);
    }

    @Override
    public void deletePhoto(final int index) {
        // Fetches the user's records fresh; the request runs on a new thread and the result
        // arrives on the main thread, where the view is touched.
        retrofit.create(UserPhotosService.class).getUserPhotosFromUser(sHeaders, mUserId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserPhoto>>() {
                    @Override
                    public void accept(final List<UserPhoto> userPhotos) throws Exception {
                        // An empty list, or no record with this index, changes nothing and leaves
                        // the progress indicator as it was.
                        if (!userPhotos.isEmpty()) {
                            for (UserPhoto photo : userPhotos) {
                                if (photo.getPhotoIndex() == index) {
                                    String path = photo.getPath();
                                    // Takes the text after the first %2F up to and including .jpg:
                                    // a path ending in photos%2Fab12.jpg?alt=media gives ab12.jpg,
                                    // which is then looked up under photos/.
                                    String photoRelativePath = path.substring(path.indexOf("%2F") + 3,path.indexOf(".jpg") + 4);
                                    StorageReference imageRef = storageRef.child("photos/" + photoRelativePath);
                                    // The progress indicator is cleared only when this storage
                                    // delete succeeds; the backend calls below do not touch it.
                                    imageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            mView.setProgressActive(false);
                                        }
                                    });
                                    //BACKEND RECORD DELETION
                                    final UserPhotosService userPhotosService = retrofit.create(UserPhotosService.class);
                                    // Sent alongside the storage delete; any HTTP response, error
                                    // codes included, moves the chain on to updateIndexes, while a
                                    // transport failure ends it because both failure callbacks are
                                    // empty.
                                    Call<ResponseBody> callDelete = userPhotosService.deleteUserPhoto(sHeaders, mUserId,index);
                                    callDelete.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            // Sent with the deleted index; only after it answers
                                            // are local files renamed and the photos reloaded.
                                            Call<ResponseBody> callUpdate = userPhotosService.updateIndexes(sHeaders, mUserId, index);
                                            callUpdate.enqueue(new Callback<ResponseBody>() {
                                                @Override
                                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                    //LOCAL RENAMING
                                                    for (UserPhoto userPhoto : userPhotos) {
                                                        // Shifts each later file down one: deleting index 2
                                                        // with photos 0 to 5 renames 3 to 2, 4 to 3 and 5 to
                                                        // 4.
                                                        if (userPhoto.getPhotoIndex() > index) {
                                                            File retained = new File(mContext.getDir("appgelica", Context.MODE_PRIVATE), mUserId + "-" + userPhoto.getPhotoIndex() + ".jpg");
                                                            File renamed = new File(mContext.getDir("appgelica", Context.MODE_PRIVATE), mUserId + "-" + (userPhoto.getPhotoIndex()-1) + ".jpg");
                                                            if (retained.exists()) retained.renameTo(renamed);
                                                        }
                                                    }
                                                    loadStoragePhotos(mUserId);
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        }
                                    });
                                    //LOCAL DELETION
                                    File local = new File(mContext.getDir("appgelica", Context.MODE_PRIVATE), mUserId + "-" + index + ".jpg");
                                    local.delete();
                                    // Only the first record with a matching index is handled.
                                    break;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "photos load error: " + throwable.getMessage());
                        mView.setProgressActive(false);
                    }
                });
    }

    @Override
    public void loadStoragePhotos(int userId) {
        // A user id of zero or below only logs; no slot is reset.
        if (userId>0) {
            // Six slots, indexes 0 through 5; each shows the placeholder before its
            // DownloadPhotoTask is started with that slot's image view.
            for (int i=0;i<=5;i++) {
                mView.getImageViewFromIndex(i).setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.profile_avatar_placeholder_large,null));
                new DownloadPhotoTask(mContext, userId, i, mView.getImageViewFromIndex(i)).execute();
            }
        } else {
            Log.d(TAG, "The user id is not defined. The library won't work. Please, instantiate PhotosFragment and call setUserIdAndStart(userId).");
        }
    }

    private void getAuthToken(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        // The ANDROID_ID is saved on first run and the stored copy is reused afterwards.
        String deviceId = sharedPreferences.getString("deviceId","");
        if (deviceId.equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            editor.apply();
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        AuthService auth = retrofit.create(AuthService.class);
        Observable<AuthResponse> authResponse = auth.getToken(deviceId);
        authResponse.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AuthResponse>() {
                    @Override
                    public void accept(@NonNull AuthResponse authResponse) throws Exception {
                        String token = authResponse.getAccessToken();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("token",token);
                        // expires_in is a duration in seconds; start() compares the deadline in
                        // seconds with the current time.
                        editor.putInt("token_expires_at",(int)(System.currentTimeMillis()/1000) + authResponse.getExpiresIn());
                        editor.apply();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Asked again a little later; the poll in start() waits for the token.
                        Log.d(TAG, "token error: " + throwable.getMessage());
                        // Posted on mHandler so stop() cancels a pending retry; each failure
                        // schedules one retry 5000 ms later.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getAuthToken(context);
                            }
                        }, 5000);
                    }
                });
    }

    @Override
    public void stop() {
        // Passing null removes every pending callback on this handler: the token poll and any
        // token retry. Requests already running and their Rx subscriptions are not cancelled here.
        mHandler.removeCallbacksAndMessages(null);
    }
}
