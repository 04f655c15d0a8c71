/*
 * Runs the splash screen's startup and sign-up work. start saves the device id and language in
 * preferences and builds the Retrofit services. It then either reloads the stored device's user
 * from the server or looks up or registers this device. Storing a device leads to refreshToken,
 * which polls preferences until a valid token exists, runs start again, syncs photos, dating-app
 * data and categories, and opens the main screen once the "exists" flag is set. Facebook login and
 * storeUser fill in and create the user, sharing mUser, the service fields and the "userId",
 * "token" and "exists" preference keys.
 */
package com.mellevia.appgelica.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.common.base.Preconditions;
import com.orm.SugarRecord;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.application.DatingDiscoverData;
import com.mellevia.appgelica.model.application.UserApplicationsService;
import com.mellevia.appgelica.model.category.CategoriesService;
import com.mellevia.appgelica.model.category.Category;
import com.mellevia.appgelica.model.device.Device;
import com.mellevia.appgelica.model.device.DevicesService;
import com.mellevia.appgelica.model.event.EventsService;
import com.mellevia.appgelica.model.event.UserEvent;
import com.mellevia.appgelica.model.facebookUser.FacebookUser;
import com.mellevia.appgelica.model.facebookUser.FacebookUsersService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.model.userPhoto.UserPhoto;
import com.mellevia.appgelica.model.userPhoto.UserPhotosService;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.LoadDataTask;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.UploadPhotoTask;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance serves one splash view. It keeps the given context for preferences, toasts, Glide
 * and the background tasks it starts.
 */
public class SplashPresenter implements SplashContract.Presenter{

    /**
     * Retrofit service proxies. They are all null until start creates them, so start must run
     * before any method that calls a service.
     */
    private UsersService usersService;
    private CategoriesService categoriesService;
    private DevicesService devicesService;
    private FacebookUsersService facebookUsersService;
    private EventsService eventsService;
    private UserPhotosService userPhotosService;
    private UserApplicationsService userApplicationsService;

    /**
     * The local user row. The constructor loads it when "userId" is nonzero, and getUserPhotos,
     * updateRemoteUser and storeUser's main-thread consumer replace it later. Null means no local
     * user is known, which is what makes start show the age gate.
     */
    private UserL mUser = null;
    private SharedPreferences sharedPreferences;
    private ProfileTracker mProfileTracker;
    private Profile profile;
    /**
     * Set from the Graph "me" response. storeUser links the Facebook record to the new user only
     * when this is non-null.
     */
    private String facebookId;
    /**
     * Read once in the constructor. Every local Device lookup and every remote device call is
     * keyed on this value.
     */
    private String androidId;
    /**
     * Assigned by setFacebookCallback. storeUser's consumer reads its drawable, so that callback
     * must be registered before storeUser completes.
     */
    private ImageView mImageView;
    private Context mContext;
    /**
     * Makes the existing-profile toast and photo download happen at most once per presenter, even
     * though refreshToken can run start again.
     */
    private boolean mShowedSplashToast = false;
    /**
     * Assigned only when storeFacebookUser succeeds.
     */
    private FacebookUser mFacebookUser;
    private SplashContract.View mSplashView;
    /**
     * Assigned in start and passed to each LoadDataTask.
     */
    Retrofit retrofit;

    public SplashPresenter(@NonNull SplashContract.View splashView, @NonNull Context context){
        // Preconditions.checkNotNull throws a NullPointerException with this message when
        // splashView is null. The context is not checked.
        mSplashView = Preconditions.checkNotNull(splashView, "mSplashView cannot be null!");

        this.mContext = context;
        this.sharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // A stored "userId" of 0 is the default and means no local user, so the lookup is skipped
        // and mUser stays null.
        if(sharedPreferences.getLong("userId", 0) != 0){
            mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));
        }

        androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Outside a network, start only seeds preferences, creates the services and may show the age
     * gate. With a network it also refreshes the known device's user, or fetches and registers the
     * device.
     */
    @Override
    public void start() {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The device id is written only the first time; later runs keep the stored value.
        if(sharedPreferences.getString("deviceId" , null) == null){
            editor.putString("deviceId", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        if(sharedPreferences.getString("language" , null) == null){
            // For example, a default country "BR" stores "br" and "US" stores "us". A locale
            // without a country stores an empty string, which is non-null and so counts as set on
            // later runs.
            editor.putString("language", Locale.getDefault().getCountry().equals("US") ? "us" : Locale.getDefault().getCountry().toLowerCase());
        }

        // apply writes to disk asynchronously, but the in-memory preferences show the new values
        // at once.
        editor.apply();

        // The age gate is shown whenever no local user was loaded, whether or not a network is
        // available.
        if(mUser == null)
            mSplashView.showAgeGate();

        // Every service shares the one client returned by RetrofitClient, so they all use the same
        // configuration.
        retrofit = RetrofitClient.getInstance();

        devicesService = retrofit.create(DevicesService.class);
        usersService = retrofit.create(UsersService.class);
        categoriesService = retrofit.create(CategoriesService.class);
        facebookUsersService = retrofit.create(FacebookUsersService.class);
        eventsService = retrofit.create(EventsService.class);
        userPhotosService = retrofit.create(UserPhotosService.class);
        userApplicationsService = retrofit.create(UserApplicationsService.class);

        if(Utility.isInternetOn(mContext)){

            // A local Device row for this androidId means the device was registered before. The
            // user id stored on that row is used to fetch the remote user.
            if(deviceExists()){
                Log.d("SplashPresenter", "Checking for stored user data");
                // The user id comes from the Device row rather than from mUser, so the form can be
                // filled even when no local user row exists. The call runs on a new thread and
                // delivers on the main thread because the consumer updates views.
                usersService.getUser(
                        SessionUtils.getInstance().getHeaders(),
                        getLocalDevice().getUserId())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<UserL>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull final UserL user) throws Exception {
                                Log.d("SplashPresenter", "user: " + user.toString());

                                // An id of 0 or less counts as no user. The view is left unchanged
                                // and only an error is logged.
                                if(user.getId() > 0){
                                    mSplashView.setName(user.getName());
                                    mSplashView.setGender(user.getGender());
                                    mSplashView.setAge(user.getAge());


                                    // Name, gender and age are set on every response. The toast
                                    // and the picture download into the view's photo image happen
                                    // only the first time.
                                    if(!mShowedSplashToast) {
                                        Utility.showToast(mContext, mContext.getString(R.string.age_gate_existing_profile_notice), Toast.LENGTH_LONG);
                                        mShowedSplashToast = true;

                                        ImageView photoImageView = mSplashView.getPhotoImageView();

                                        new DownloadPictureTask(mContext, user.getId(), 0, photoImageView).execute();
                                    }
                                }
                                else{
                                    Log.e("SplashPresenter", "user id is 0");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                Log.e("SplashPresenter", "user load error: " + throwable.getMessage());
                            }
                        });

                // Only when a local user exists does start refresh the device-user link with
                // today's date and begin the photo, dating-app and category syncs. Otherwise
                // refreshToken starts those syncs after the token arrives.
                if(mUser != null){
                    updateDeviceUser(
                            androidId,
                            mUser.getRemoteId(),
                            Utility.dateToDbString(Utility.now()));

                    getUserPhotos();
                    loadPopularDatingApps();
                    checkCategories();
                }


            }
            else{
                // Unknown device. On success the server's device is stored locally; on failure the
                // device is registered with user 0. With a network, both paths end in
                // refreshToken.
                getRemoteDeviceAndStore(androidId);
            }
        }
    }

    /**
     * Requests 6 random dating-app usage records and merges them into the local table by
     * application package. New packages are inserted, and known ones are saved only when their
     * users value differs. Packages missing from the response stay untouched. Both threads are io
     * threads because only the database is touched.
     */
    private void loadPopularDatingApps(){
        Log.d("SplashPresenter", "called loadPopularDatingApps");
        userApplicationsService.getRandomUsages(
                SessionUtils.getInstance().getHeaders(),
                6)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<DatingDiscoverData>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull List<DatingDiscoverData> datingDiscoverDataList) throws Exception {

                        for (DatingDiscoverData datingDiscoverData : datingDiscoverDataList) {

                            // If duplicates exist for a package, only the first match is compared
                            // and updated.
                            List<DatingDiscoverData> currentDatingDiscoverDataList = DatingDiscoverData.find(DatingDiscoverData.class, "application_package = ?", datingDiscoverData.getApplicationPackage());

                            if(currentDatingDiscoverDataList.isEmpty()){
                                datingDiscoverData.save();
                            }
                            else{
                                // Writing only on a change avoids a save for every unchanged
                                // package.
                                if(!datingDiscoverData.getUsers().equals(currentDatingDiscoverDataList.get(0).getUsers())){
                                    currentDatingDiscoverDataList.get(0).setUsers(datingDiscoverData.getUsers());
                                    currentDatingDiscoverDataList.get(0).save();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        Log.d("SplashPresenter", "load dating data error: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Clears the session headers, asks Utility.getAuthToken for a token, then polls preferences,
     * first after 100 ms and then every 500 ms, until a token exists whose expiry is still in the
     * future. Offline it only warns. With no stored device it calls start, which registers the
     * device and comes back here through storeLocalDevice.
     */
    @Override
    public void refreshToken() {
        if(!Utility.isInternetOn(mContext)){
            Utility.showToast(mContext, mContext.getString(R.string.no_internet_warning), Toast.LENGTH_LONG);
            Utility.showNoInternetDialog(mContext);
        }
        else {

            // Because the headers are cleared first, requests sent before the new Authorization
            // header is added go out without it.
            SessionUtils.getInstance().clearHeaders();

            if(deviceExists()){
                Log.d("SplashPresenter", "now in millis: " + System.currentTimeMillis());
                Utility.getAuthToken(mContext);

                Runnable tokenCheck = new Runnable() {

                    @Override
                    public void run() {

                        Log.d("SplashPresenter", "token in shared preferences: " + (!sharedPreferences.getString("token", "").equals("")));
                        Log.d("SplashPresenter", "token expiration in shared preferences: " + sharedPreferences.getInt("token_expires_at", 0));
                        Log.d("SplashPresenter", "now: " + System.currentTimeMillis());

                        // The comparison is in seconds. For example, currentTimeMillis
                        // 1,700,000,000,123 becomes 1,700,000,000. A stored "token_expires_at" of
                        // 1,700,003,600 passes, while 1,699,999,999 keeps the poll running.
                        if(!sharedPreferences.getString("token", "").equals("")
                                && (((int) (System.currentTimeMillis() / 1000)) < sharedPreferences.getInt("token_expires_at", 0))){

                            // Every later service call reads this header map through SessionUtils.
                            SessionUtils.getInstance().addHeader("Authorization", "Bearer " + sharedPreferences.getString("token", ""));

                            Log.d("SplashPresenter", "Token being used");

                            // start runs again, now with the Authorization header, so its user
                            // fetch and device update are authenticated.
                            start();
                            // start() already ran these syncs when a local user is loaded
                            if(mUser == null) {
                                getUserPhotos();
                                loadPopularDatingApps();
                                checkCategories();
                            }

                            // Navigation happens only once storeUser or updateRemoteUser has
                            // written the "exists" flag. Otherwise the splash stays on the age
                            // gate.
                            if(userExists()) {
                                mSplashView.goToMainActivity();
                            }
                        }
                        else{

                            // Reposting this same Runnable keeps the poll going, with no attempt
                            // limit, until a valid token appears.
                            new Handler().postDelayed(this,500);
                        }
                    }
                };

                // The first check runs 100 ms after the token request starts.
                new Handler().postDelayed(tokenCheck,100);
            }
            else {
                // No device is stored yet, so start handles registration. storeLocalDevice will
                // call refreshToken again afterwards.
                start();
            }

        }
    }

    /**
     * With no local user loaded, it retries the "userId" lookup every 2000 ms until a row exists,
     * then recurses once into the fetch branch. The fetch saves every returned photo. If any
     * stored photo of this user is missing from the user's returned photos, all of that user's
     * stored rows are deleted and the current ones are saved again.
     */
    private void getUserPhotos(){
        Log.d("SplashPresenter", "called getUserPhotos");
        if(mUser == null) {

            // A stored id of 0 finds no row, so the retry also covers the time before storeUser
            // writes "userId".
            mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));
            if(mUser == null) {
                // The Handler belongs to the calling thread, which must have a Looper. The retry
                // runs there with no attempt limit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getUserPhotos();
                    }
                }, 2000);
            }
            else{
                getUserPhotos();
            }
        }
        else{
            userPhotosService.getUserPhotos(
                    SessionUtils.getInstance().getHeaders())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<List<UserPhoto>>() {
                        @Override
                        public void accept(List<UserPhoto> userPhotoList) throws Exception {

                            // The stored photos are read before the new ones are saved, so the
                            // comparison is against the previous local state. The remote id is
                            // turned into a string for the query argument.
                            List<UserPhoto> currentUserPhotoList = UserPhoto.find(UserPhoto.class, "user_id = ?", mUser.getRemoteId()+"");
                            ArrayList<UserPhoto> updatedUserPhotoList = new ArrayList<>();

                            for (UserPhoto up : userPhotoList) {
                                // Only photos whose user id equals the user's remote id count as
                                // current, though every returned photo is still saved below.
                                if(up.getUserId() == mUser.getRemoteId())
                                    updatedUserPhotoList.add(up);
                            }

                            // saveInTx writes all returned photos in one transaction.
                            SugarRecord.saveInTx(userPhotoList);

                            for (UserPhoto up : currentUserPhotoList) {

                                // contains relies on UserPhoto.equals. One missing photo is enough
                                // to trigger the rebuild, and the break makes it run only once.
                                if(!updatedUserPhotoList.contains(up)){
                                    deleteAndRedownloadUserPhotos(updatedUserPhotoList, currentUserPhotoList);
                                    break;
                                }
                            }

                    }

                    // No download happens here. It deletes the given saved rows, then re-saves the
                    // user's current photos, or clears "hasPhoto" when the user has none.
                    private void deleteAndRedownloadUserPhotos(ArrayList<UserPhoto> userPhotoList, List<UserPhoto> savedPhotos){
                        //delete all

                        for (UserPhoto up : savedPhotos) {
                            up.delete();
                        }

                        // An empty list marks the user as having no photo, which later lets
                        // storeUser upload the view's picture.
                        if(userPhotoList.isEmpty()){
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("hasPhoto", false);
                            editor.apply();
                        }
                        else {
                            for (UserPhoto up : userPhotoList) {
                                up.save();
                            }
                        }
                    }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("SplashPresenter", "getUserPhotos error", throwable);
                }
            });
        }
    }

    @Override
    public void checkCategories() {
        // Categories are fetched only when the local table is empty, so a table that already has
        // rows is never refreshed here.
        List<Category> categoryList = Category.listAll(Category.class);

        if(categoryList.isEmpty()){
            categoriesService.getCategories(
                    SessionUtils.getInstance().getHeaders())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<List<Category>>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull List<Category> categories) throws Exception {
                            for (Category c : categories) {
                                // Clearing the id makes Sugar insert each category as a new row
                                // with its own local id, instead of reusing the id sent by the
                                // server.
                                c.setId(null);
                                c.save();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            Log.d("SplashPresenter", "check categories error: " + throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void setFacebookCallback(CallbackManager callbackManager, final ImageView imageView) {

        mImageView = imageView;

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();

                Log.d("SplashPresenter", "access token: " + accessToken);

                // The profile may not be loaded right after login. In that case a ProfileTracker
                // waits for it and loads the picture when it arrives.
                if(Profile.getCurrentProfile() == null) {
                    Log.d("SplashPresenter", "profile is null");
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            Log.v("SplashPresenter", currentProfile.getFirstName());
                            // stopTracking keeps the tracker from firing again on later profile
                            // changes.
                            mProfileTracker.stopTracking();
                            profile = currentProfile;

                            if(mImageView.getDrawable() != null) {
                                // Constant states match when both drawables come from the same
                                // resource, which is how the large placeholder is recognized.
                                boolean hasPlaceholder = mImageView.getDrawable().getConstantState().equals(
                                        ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.profile_avatar_placeholder_large, null).getConstantState());

                                if(hasPlaceholder){

                                    Log.v("SplashPresenter", "attempting to show facebook picture with url " + currentProfile.getProfilePictureUri(800, 800).toString());
                                }
                            }

                            // Requests an 800 by 800 picture and fits it, centered, into the view.
                            Glide.with(mContext)
                                    .load(currentProfile.getProfilePictureUri(800, 800))
                                    .apply(new RequestOptions().fitCenter())
                                    .into(mImageView);
                        }
                    };
                }
                else{
                    Log.d("SplashPresenter", "profile is not null: " + Profile.getCurrentProfile().getFirstName());
                    profile = Profile.getCurrentProfile();
                    Glide.with(mContext)
                            .load(profile.getProfilePictureUri(800, 800))
                            .apply(new RequestOptions().fitCenter())
                            .into(mImageView);
                }

                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.d("SplashPresenter","Facebook data: " + response);

                                try {

                                    // A null JSON body, as on a Graph error, skips the rest of the
                                    // chain without logging.
                                    if(response.getJSONObject() != null) {
                                        // getString throws a JSONException when the id is absent,
                                        // and the catch below ends the chain.
                                        final String fbId = response.getJSONObject().getString("id");
                                        // A field that is absent, for example when gender is not
                                        // granted, reads as an empty string.
                                        final String fbGender = response.getJSONObject().optString("gender");
                                        final String fbName = response.getJSONObject().optString("name");
                                        final String fbLocale = response.getJSONObject().optString("locale");

                                        // Kept for storeUser, which uses it to link the Facebook
                                        // record to the new user.
                                        facebookId = fbId;

                                        mSplashView.setName(fbName);
                                        mSplashView.setGender(fbGender);

                                        // The second request asks for the user node's location.
                                        // Its callback reads that location's id to request the
                                        // location page.
                                        GraphRequest request = new GraphRequest(
                                                AccessToken.getCurrentAccessToken(),
                                                "/" + fbId,
                                                null,
                                                HttpMethod.GET,
                                                new GraphRequest.Callback() {
                                                    public void onCompleted(GraphResponse response) {
                                                        /* handle the result */

                                                        Log.d("SplashPresenter","location response: " + response);

                                                        try {
                                                            // getJSONObject throws a JSONException when the user
                                                            // has no location. The chain stops there, and no
                                                            // Facebook user is looked up or stored.
                                                            Log.d("SplashPresenter", "response location: " + response.getJSONObject().getJSONObject("location").toString());

                                                            JSONObject location = response.getJSONObject().getJSONObject("location");

                                                            GraphRequest request = new GraphRequest(
                                                                    AccessToken.getCurrentAccessToken(),
                                                                    "/" + location.get("id"),
                                                                    null,
                                                                    HttpMethod.GET,
                                                                    new GraphRequest.Callback() {
                                                                        public void onCompleted(GraphResponse response) {
                                                                            /* handle the result */
                                                                            Log.d("SplashPresenter","country response: " + response);

                                                                            try {
                                                                                // The page's own location object supplies city,
                                                                                // state and country. A missing key throws before any
                                                                                // server call is made.
                                                                                JSONObject location = response.getJSONObject().getJSONObject("location");

                                                                                new FacebookUser(fbId, 0L, fbName, fbGender, fbLocale,
                                                                                        location.getString("city"),
                                                                                        location.getString("state"),
                                                                                        location.getString("country"));

                                                                                // A successful lookup saves the server's copy
                                                                                // locally. Any error, including not found, falls
                                                                                // through to storing a new record.
                                                                                facebookUsersService.getFacebookUser(
                                                                                        SessionUtils.getInstance().getHeaders(),
                                                                                        fbId)
                                                                                        .subscribeOn(Schedulers.io())
                                                                                        .observeOn(Schedulers.io())
                                                                                        .subscribe(new Consumer<FacebookUser>() {
                                                                                            @Override
                                                                                            public void accept(@io.reactivex.annotations.NonNull FacebookUser facebookUserRemote) throws Exception {
                                                                                                facebookUserRemote.save();
                                                                                            }
                                                                                        }, new Consumer<Throwable>() {
                                                                                            @Override
                                                                                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

                                                                                                // storeUser later sends the new user's remote id for
                                                                                                // this same facebookId through updateFacebookUser.
                                                                                                if(facebookUsersService != null) {
                                                                                                    facebookUsersService.storeFacebookUser(
                                                                                                            SessionUtils.getInstance().getHeaders(),
                                                                                                            fbId, 0L, fbName, fbGender, 1, fbLocale,
                                                                                                            location.getString("city"),
                                                                                                            location.getString("state"),
                                                                                                            location.getString("country"))
                                                                                                            .subscribeOn(Schedulers.io())
                                                                                                            .observeOn(Schedulers.io())
                                                                                                            .subscribe(new Consumer<FacebookUser>() {
                                                                                                                @Override
                                                                                                                public void accept(@io.reactivex.annotations.NonNull FacebookUser facebookUser) throws Exception {
                                                                                                                    mFacebookUser = facebookUser;
                                                                                                                    facebookUser.save();
                                                                                                                }
                                                                                                            }, new Consumer<Throwable>() {
                                                                                                                @Override
                                                                                                                public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                                                                                                    Log.d("SplashPresenter", "store facebook user error: " + throwable.getMessage());
                                                                                                                }
                                                                                                            });
                                                                                                }
                                                                                            }
                                                                                        });
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                            // Each callback sets its fields and starts the next
                                                            // request, so the three Graph calls run strictly in
                                                            // sequence.
                                                            Bundle parameters = new Bundle();
                                                            parameters.putString("fields", "location");
                                                            request.setParameters(parameters);
                                                            request.executeAsync();

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
                                        );

                                        Bundle parameters = new Bundle();
                                        parameters.putString("fields", "id,name,location");
                                        request.setParameters(parameters);
                                        request.executeAsync();
                                    }
                                } catch (JSONException e) {
                                    //no data
                                    e.printStackTrace();
                                }

                            }
                        });

                // Starts the chain. Only these four fields are requested from "me".
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,locale,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    @Override
    public boolean userExists() {
        // Reads the flag that storeUser and a successful server answer in updateRemoteUser set. It
        // is false by default.
        return sharedPreferences.getBoolean("exists", false);
    }

    @Override
    public void updateRemoteUser(int age, String gender) {
        if(sharedPreferences.getLong("userId", 0) == 0){
            Log.e("SplashPresenter", "user update error: local user id is 0");
        }
        else{
            final UserL localUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));

            // mUser is replaced with the freshly read row before the request is sent.
            mUser = localUser;

            Log.d("SplashPresenter", "local user remote id: " + localUser.getRemoteId());

            if(Utility.isInternetOn(mContext)) {
                usersService.updateUser(
                        SessionUtils.getInstance().getHeaders(),
                        localUser.getRemoteId(), null, age,
                        gender, null, null)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                try {

                                    // onResponse also fires for error statuses, so "exists" is set
                                    // whenever the server answers.
                                    if(response.body() != null){
                                        Log.d("SplashPresenter","user update response: " + response.body().string());
                                    }

                                    // An IOException while reading the body skips both this flag
                                    // and the local update.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("exists", true);
                                    editor.apply();

                                    updateLocalUser(localUser, age, gender);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
            }
        }
    }

    @Override
    public void updateLocalUser(UserL localUser, int age, String gender) {
        // Only a user without a name or country gets the placeholders; the server keeps both.
        if (localUser.getName() == null) localUser.setName(mContext.getString(R.string.no_name));
        localUser.setAge(age);
        localUser.setGender(gender);
        if (localUser.getCountry() == null) localUser.setCountry(mContext.getString(R.string.no_location));

        localUser.setUpdatedAt(Utility.dateTimeToDbString(Utility.now()));
        // The server id stays; only a user without one is addressed by the local primary key.
        if (localUser.getRemoteId() == 0) localUser.setRemoteId(localUser.getId());

        // Because the row already has an id, save updates that row instead of inserting a new one.
        localUser.save();

        new LoadDataTask(mContext, retrofit, SessionUtils.getInstance().getHeaders(), localUser).execute();
    }

    @Override
    public boolean deviceExists() {
        // Any local row with this androidId counts; duplicates are not checked.
        List<Device> deviceList = Device.find(Device.class,
                "android_id = ?",
                androidId);

        return !deviceList.isEmpty();
    }

    @Override
    public Device getLocalDevice() {
        // Returns the first matching row, or null when none is stored.
        List<Device> deviceList = Device.find(Device.class,
                "android_id = ?",
                androidId);

        if(deviceList != null && !deviceList.isEmpty()){
            return deviceList.get(0);
        }
        else {
            return null;
        }
    }

    @Override
    public void getRemoteDeviceAndStore(String deviceAndroidId) {
        Log.d("SplashPresenter", "trying to get device with id " + deviceAndroidId);
        devicesService.getDevice(deviceAndroidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Device>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Device device) throws Exception {
                        Log.d("SplashPresenter", "remote device: " + device.toString());
                        //store device
                        storeLocalDevice(device);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        Log.d("SplashPresenter", "error? " + throwable.getMessage());
                        throwable.printStackTrace();
                        storeRemoteDevice(0);
                    }
                });
    }

    @Override
    public void storeRemoteDevice(long userId) {

        // The device is built from the Build fields and the given user id. Offline nothing is sent
        // and nothing is stored.
        Device device = new Device(androidId, userId, Build.DEVICE, Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);

        if(Utility.isInternetOn(mContext)) {
            devicesService.storeDevice(device.getAndroidId(), device.getUserId(), device.getBrand(), device.getTitle(),
                    device.getManufacturer(), device.getModel(), device.getProduct(), device.getDateInstall())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Device>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull final Device device) throws Exception {
                            Log.d("SplashPresenter", "remote device: " + device);

                            // wait for an auth token before sending the device event
                            if (sharedPreferences.getString("token", "").equals("")) {
                                // Polls every 1000 ms, with no attempt limit, until a token is in
                                // preferences. Only then is event 66 sent with parameter 0.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sharedPreferences.getString("token", "").equals("")) {
                                            new Handler().postDelayed(this, 1000);
                                        } else {
                                            sendEvent(66, 0);
                                        }
                                    }
                                }, 1000);
                            } else {
                                sendEvent(66, 0);
                            }

                            // The local save happens right away, not after the event.
                            // storeLocalDevice then calls refreshToken, which requests the token
                            // that the poll above waits for.
                            storeLocalDevice(device);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            Log.d("SplashPresenter", "store device error: " + throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void storeLocalDevice(Device device) {
        // Saving first makes deviceExists true, so refreshToken takes its token path instead of
        // calling start again.
        device.save();
        //get token again
        refreshToken();
    }

    @Override
    public void storeUser(final String userName, final int userAge, final String userGender, final boolean userExistsRemotely) {
        Log.d("SplashPresenter", "called storeUser");

        Observable.create(new ObservableOnSubscribe<UserL>() {
            @Override
            public void subscribe(ObservableEmitter<UserL> e) throws Exception {
                // The country is fixed to "Brazil", and state and city start as null.
                final UserL user = new UserL(userName, userAge, userGender, "Brazil", null, null);

                Map<String, String> headers = SessionUtils.getInstance().getHeaders();

                if(!userExistsRemotely) {

                    // blockingFirst waits on this io thread for the created user. If the request
                    // fails it throws, the emitter reports the error, and no local row or
                    // preference is written.
                    UserL userL = usersService.storeUser(headers, user.getName(), user.getAge(), user.getGender(), user.getCountry(), user.getState(), user.getCity(), user.getCreatedAt(), user.getUpdatedAt()).blockingFirst();

                    // Event 67 carries the new user's server id as its parameter.
                    sendEvent(67, userL.getId());

                    user.setRemoteId(userL.getId());

                    // Only a device still marked with user 0, or not stored here yet, is linked to
                    // the new user, so an existing link is never overwritten.
                    Device localDevice = getLocalDevice();
                    if(localDevice == null || localDevice.getUserId() == 0){
                        updateDeviceUser(androidId, userL.getId(), "");
                    }

                    // The Facebook record is linked only when a login set facebookId before this
                    // call.
                    if(facebookId != null){

                        facebookUsersService.updateFacebookUser(
                                headers,
                                facebookId,
                                user.getRemoteId())
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {

                                            if(response.body() != null){
                                                Log.d("SplashPresenter","facebookUser update response: " + response.body().string());
                                            }
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                                    }
                                });
                    }
                }
                else{
                    // With userExistsRemotely set, a local Device row must exist; its user id
                    // becomes the remote id.
                    user.setRemoteId(getLocalDevice().getUserId());
                }

                // save assigns the local id that is read just below.
                user.save();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // "userId" holds the local Sugar id and "remoteUserId" holds the server id. The
                // constructor and getUserPhotos read the local one.
                editor.putLong("userId", user.getId());
                editor.putLong("remoteUserId", user.getRemoteId());
                // filterDiscoverGames is switched on for each newly stored user.
                editor.putBoolean("filterDiscoverGames", true);
                editor.putBoolean("exists", true);
                editor.apply();

                Log.d("SplashPresenter", "user saved locally: " + user.toString());
                Log.d("SplashPresenter", "remote user id: " + user.getId());

                // Emits only after every preference is applied, so the consumer and later
                // userExists calls see "exists" as true.
                e.onNext(user);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserL>() {
                    @Override
                    public void accept(UserL user) throws Exception {
                        mUser = user;

                        // The view must hold a drawable here. A view still showing the placeholder
                        // resource counts as having no picture.
                        boolean hasPlaceholder = mImageView.getDrawable().getConstantState().equals(
                                ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.profile_avatar_placeholder_large, null).getConstantState());

                        //if profile photo is not placeholder, and user doesn't have a photo in local database, upload photo

                        if (!hasPlaceholder && !sharedPreferences.getBoolean("hasPhoto", false)) {
                            new UploadPhotoTask(mContext, user.getRemoteId(), 0).execute(mImageView.getDrawable());
                        }

                        // LoadDataTask starts only after mUser is set, with the headers current at
                        // that moment.
                        new LoadDataTask(mContext, retrofit, SessionUtils.getInstance().getHeaders(), mUser).execute();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Log.e("SplashPresenter", "User store error", e);
                    }
                });
    }

    @Override
    public void sendEvent(final int eventId, final long parameter) {
        Log.d("SplashPresenter", "sendEvent eventId: " + eventId);
        // Logs whether an Authorization header is present, which is why storeRemoteDevice waits
        // for a token before calling this.
        Log.d("SplashPresenter", "sendEvent sHeaders: " + (SessionUtils.getInstance().getHeaders().get("Authorization") != null));

        eventsService.storeEvent(SessionUtils.getInstance().getHeaders(),
                parameter, eventId,
                Utility.dateTimeToDbString(Utility.now()),
                Utility.getVersionInfo(mContext, "name"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<UserEvent>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull UserEvent userEvent) throws Exception {
                        Log.d("SplashPresenter", "event stored - id " + eventId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        Log.d("SplashPresenter", "event store error: " + throwable.getMessage());
                    }
                });
    }

    @Override
    public void updateDeviceUser(final String androidId, long userId, String date) {

        if(Utility.isInternetOn(mContext)) {
            Log.d("SplashPresenter", "updating device with id " + androidId + " to user id " + userId);

            devicesService.updateDevice(SessionUtils.getInstance().getHeaders(), androidId, userId, date)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {

                                if(response.body() != null){
                                    Log.d("SplashPresenter","device's user update response: " + response.body().string());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
        }
    }
}
