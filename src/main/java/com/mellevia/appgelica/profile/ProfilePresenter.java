package com.mellevia.appgelica.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.google.firebase.storage.FirebaseStorage;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.model.userPhoto.UserPhoto;
import com.mellevia.appgelica.model.userPhoto.UserPhotosService;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the user's six photo slots, deletes a photo (storage, backend and the later indexes), saves
 * name and age, and reads the Facebook albums for the photo picker.
 */
public class ProfilePresenter implements ProfileContract.Presenter {

    private static final String TAG = "ProfilePresenter";

    private final ProfileContract.View mView;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final UserPhotosService mUserPhotosService;
    private final ArrayList<JSONObject> mAlbumRows = new ArrayList<>();

    public ProfilePresenter(ProfileContract.View view, Context context) {
        mView = Preconditions.checkNotNull(view);
        mContext = context;
        // Same preferences file and "userId" key that SplashActivity reads to tell whether a
        // profile exists.
        mSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        mUserPhotosService = RetrofitClient.getInstance().create(UserPhotosService.class);
    }

    private UserL user() {
        // Read again on every call, so the row reflects later changes. The key falls back to 0
        // when nothing is stored.
        return UserL.findById(UserL.class, mSharedPreferences.getLong("userId", 0));
    }

    @Override
    public void start() {
        loadStoragePhotos();
    }

    /**
     * Resets each slot to the gender's placeholder, then loads the photo of its index.
     */
    @Override
    public void loadStoragePhotos() {
        UserL user = user();
        ProfileActivity.sLastPhotoIndex = 0;
        // Six slots. View slots are numbered from 1 (i + 1), while DownloadPictureTask gets the
        // 0-based index i.
        for (int i = 0; i < 6; i++) {
            ImageView slot = mView.getImageViewFromIndex(i + 1);
            // Only "female" gets the female placeholder; any other gender, null included, gets the
            // other one.
            slot.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    "female".equals(user.getGender()) ? R.drawable.placeholder_female_reduced : R.drawable.empty1_reduced, null));
            slot.setVisibility(android.view.View.VISIBLE);
            new DownloadPictureTask(mContext, user.getRemoteId(), i, slot).execute();
        }
    }

    /**
     * Deletes the photo at the index from storage and from the backend, moves the later ones down
     * one index and loads the slots again.
     */
    @Override
    public void deletePhoto(final int index) {
        // The remote id, not the local row id, is what the backend calls take; they receive it as
        // an int.
        final long userId = user().getRemoteId();
        mUserPhotosService.getUserPhotosFromUser(SessionUtils.getInstance().getHeaders(), (int) userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserPhoto>>() {
                    @Override
                    public void accept(List<UserPhoto> userPhotos) throws Exception {
                        // Every photo at this index is removed from storage, not just the first
                        // match.
                        for (UserPhoto photo : userPhotos) {
                            if (photo.getPhotoIndex() == index) {
                                String path = photo.getPath();
                                // The path must hold "%2F" before the name and ".jpg" after it.
                                // For example, ".../o/photos%2Fab12.jpg?alt=media" gives
                                // "ab12.jpg". Without both, substring throws and the error
                                // consumer below runs.
                                String name = path.substring(path.indexOf("%2F") + 3, path.indexOf(".jpg") + 4);
                                // The storage delete isn't awaited; the backend delete goes out
                                // whether or not it succeeds.
                                FirebaseStorage.getInstance().getReferenceFromUrl("gs://photos-bucket.example")
                                        .child("photos/" + name).delete();
                            }
                        }
                        mUserPhotosService.deleteUserPhoto(SessionUtils.getInstance().getHeaders(), (int) userId, index)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        // Retrofit calls onResponse for any HTTP status, so the
                                        // indexes are shifted even when the delete returned an
                                        // error code.
                                        updateIndexes(userId, index);
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // Only the progress is cleared; the slots keep showing
                                        // what they had.
                                        mView.setProgressActive(false);
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "photos load error: " + throwable.getMessage());
                        mView.setProgressActive(false);
                    }
                });
    }

    /**
     * Asks the backend to move the photos after the index down one place. Only a response clears
     * the local rows and reloads the slots.
     */
    private void updateIndexes(long userId, int index) {
        mUserPhotosService.updateIndexes(SessionUtils.getInstance().getHeaders(), (int) userId, index)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // the local rows hold the old indexes
                        UserPhoto.deleteAll(UserPhoto.class, "user_id = ?", "" + user().getRemoteId());
                        mView.setProgressActive(false);
                        loadStoragePhotos();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mView.setProgressActive(false);
                    }
                });
    }

    @Override
    public void updateUser(String name, int age, String gender) {
        // The result is only logged; neither the view nor the local user is told of it.
        RetrofitClient.getInstance().create(UsersService.class)
                .updateUser(SessionUtils.getInstance().getHeaders(), user().getRemoteId(), name, age, gender, null, null)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "user updated: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "user update error: " + t.getMessage());
                    }
                });
    }

    @Override
    public void checkAgeInput(TextInputLayout etAge) {
        String age = etAge.getEditText().getText().toString();
        // Empty text shows age_empty, under 18 shows must_be_over_18, and any other number clears
        // the error. Non-digit text or a value beyond int range makes parseInt throw.
        etAge.setError(age.isEmpty() ? mContext.getString(R.string.age_empty)
                : Integer.parseInt(age) < 18 ? mContext.getString(R.string.must_be_over_18) : null);
    }

    @Override
    public void checkCountry(String country) {
        // A null country is ignored, and the view changes only when the country differs from the
        // stored one.
        if (country != null && !country.equals(user().getCountry())) {
            mView.setCountry(country);
        }
    }

    @Override
    public void setFacebookCallback(CallbackManager callback) {
        // Registered on the LoginManager singleton, so results reach this presenter through the
        // CallbackManager passed in.
        LoginManager.getInstance().registerCallback(callback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mView.setFacebookVisibility(false);
                loadFacebookAlbums(true);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "facebook login error: " + error.getMessage());
            }
        });
    }

    /**
     * Reads the albums (name and cover) of the signed-in Facebook user.
     */
    @Override
    public void loadFacebookAlbums(final boolean loading) {
        mView.setProgressActive(loading);
        graphRequest("/me/albums", "id,name,cover_photo", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                mView.setProgressActive(false);
                // With no body or no "data" array, the method returns before clearing, so the
                // earlier rows stay.
                JSONArray albums = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                if (albums == null) {
                    return;
                }
                mAlbumRows.clear();
                for (int i = 0; i < albums.length(); i++) {
                    JSONObject album = albums.optJSONObject(i);
                    JSONObject row = new JSONObject();
                    try {
                        row.put("id", album.optString("id"));
                        row.put("name", album.optString("name"));
                    } catch (org.json.JSONException e) {
                        // An album whose row can't be filled is skipped and never gets a position
                        // in mAlbumRows.
                        continue;
                    }
                    mAlbumRows.add(row);
                    // The view gets the row before its cover arrives; loadAlbumCover later adds
                    // "images" to this same object and sends it again.
                    mView.updateAlbumsAdapter(row, album.optString("id"));
                    JSONObject cover = album.optJSONObject("cover_photo");
                    if (cover != null) {
                        // The row's position in mAlbumRows. Skipped albums are never added, so
                        // size() - 1 is the row just added.
                        loadAlbumCover("/" + cover.optString("id"), mAlbumRows.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * Reads the images of an album's cover photo into the album's row.
     */
    @Override
    public void loadAlbumCover(String url, final int i) {
        graphRequest(url, "images", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The row is looked up by the position given when the request was made.
                JSONObject row = mAlbumRows.get(i);
                if (response.getJSONObject() != null && response.getJSONObject().has("images")) {
                    try {
                        // The row is changed in place, so any list holding it through
                        // loadPhotosDrawer sees the images too.
                        row.put("images", response.getJSONObject().optJSONArray("images"));
                    } catch (org.json.JSONException e) {
                        return;
                    }
                    mView.updateAlbumsAdapter(row, row.optString("id"));
                }
            }
        });
    }

    @Override
    public void loadAlbumPhotos(String albumId) {
        graphRequest("/" + albumId + "/photos", "images", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONArray photos = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                for (int i = 0; photos != null && i < photos.length(); i++) {
                    JSONArray images = photos.optJSONObject(i).optJSONArray("images");
                    if (images != null && images.length() > 0) {
                        // Only the first entry of each photo's "images" array is used.
                        mView.updatePhotosAdapter(images.optJSONObject(0).optString("source"));
                    }
                }
            }
        });
    }

    @Override
    public void loadPhotosDrawer(ArrayList<JSONObject> photos) {
        // The caller's list is replaced with the same row objects, not copies.
        photos.clear();
        photos.addAll(mAlbumRows);
    }

    private void graphRequest(String path, String fields, GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, parameters, HttpMethod.GET, callback).executeAsync();
    }
}
