/*
 * Fetches users, the usages of this device, all applications and the current user's applications
 * from the backend and stores them in the local Sugar database. execute() only starts four
 * independent subscriptions. Each request is subscribed on the computation scheduler and its
 * result is handled on io, so the call returns at once and the four saves may finish in any order.
 * The user, usage and user application handlers skip records that a local query already finds;
 * applications are saved as received. Nothing is reported back to the caller on success or
 * failure.
 */
package com.mellevia.appgelica.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.orm.SugarRecord;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationsService;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.application.UserApplicationsService;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.model.usage.UsagesService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class LoadDataTask {

    private static String TAG = "LoadDataTask";

    private UsagesService mUsagesService;
    private ApplicationsService mApplicationsService;
    private UserApplicationsService mUserApplicationService;
    private UsersService mUsersService;

    /**
     * Read once from the Android secure settings when the task is built; it selects which device's
     * usages are requested.
     */
    private String mDeviceId;
    private UserL mUser;
    private Map<String, String> mHeaders;

    /**
     * All four services come from the given Retrofit, so they share its base URL and client; the
     * headers map object is kept as passed and sent with every request.
     */
    public LoadDataTask(Context context, Retrofit retrofit, Map<String, String> headers, UserL user) {
        mDeviceId = Settings.Secure.getString( context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mUser = user;
        mHeaders = headers;
        mUsersService = retrofit.create( UsersService.class);
        mUserApplicationService = retrofit.create( UserApplicationsService.class);
        mUsagesService = retrofit.create( UsagesService.class);
        mApplicationsService = retrofit.create( ApplicationsService.class);
    }

    /**
     * This is only the order the requests start in, not the order they finish or save in.
     */
    public void execute() {
        loadUsers();
        loadDevicesUsages();
        loadApplications();
        loadUserApplications();
    }

    private void loadDevicesUsages() {
        Log.d(TAG, "loading devices usages");
        mUsagesService.getUsagesFromDevice( mHeaders, mDeviceId)
                .subscribeOn( Schedulers.computation())
                .observeOn( Schedulers.io())
                .subscribe( new Consumer<List<Usage>>() {
                    @Override
                    public void accept( List<Usage> devicesUsages) throws Exception {
                        Log.d( TAG, "usages: " + devicesUsages.toString());
                        // only usages not yet stored for that device, package and day are saved
                        for ( Usage usage : devicesUsages) {
                            // A usage counts as already stored when a row with the same device id,
                            // application package and day exists.
                            List<Usage> returnedUsages = Usage.find( Usage.class,
                                    "device_id = ? and application_package = ? and day = ?",
                                    usage.getDeviceId(), usage.getApplicationPackage(), usage.getDay());
                            // Only the first match is needed, since any match means the usage is
                            // skipped.
                            Usage savedUsage = returnedUsages.isEmpty() ? null : returnedUsages.get( 0);
                            if ( savedUsage == null) {
                                // we specify what is the original ID given by the backend
                                usage.setRemoteId( usage.getId());
                                usage.save();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept( Throwable throwable) throws Exception {
                        Log.e( TAG, "load devices usages error: " + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    private void loadApplications() {
        Log.d(TAG, "loading applications");
        // A failed request only logs; nothing already in the local database is changed.
        mApplicationsService.getApplications( mHeaders)
                .subscribeOn( Schedulers.computation())
                .observeOn( Schedulers.io())
                .subscribe( new Consumer<List<Application>>() {
                    @Override
                    public void accept( List<Application> applications) throws Exception {
                        // saved without checking the local database first
                        SugarRecord.saveInTx( applications);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept( Throwable throwable) throws Exception {
                        Log.e( TAG, "load apps error: " + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    private void loadUserApplications() {
        Log.d(TAG, "loading userApplications");
        // mUser must be non-null. Otherwise this line throws inside execute(), after the three
        // earlier requests have already started.
        mUserApplicationService.getUserApplications( mHeaders, mUser.getRemoteId())
                .subscribeOn( Schedulers.computation())
                .observeOn( Schedulers.io())
                .subscribe( new Consumer<List<UserApplication>>() {
                    @Override
                    public void accept(@NonNull List<UserApplication> userApplications) throws Exception {
                        // only user applications not yet stored for that package and user are saved
                        for (UserApplication userApplication : userApplications) {
                            // A user application counts as stored when a row with the same package
                            // and user id exists; the user id is turned into a string for the
                            // query argument.
                            List<UserApplication> returnedUserApplications = UserApplication.find(
                                    UserApplication.class,
                                    "application_package = ? AND user_id = ?",
                                    userApplication.getApplicationPackage(), userApplication.getUserId() +"");
                            UserApplication savedUserApplication = returnedUserApplications.isEmpty() ?
                                    null : returnedUserApplications.get( 0);
                            if ( savedUserApplication == null) {
                                userApplication.save();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failure here leaves no log entry and saves nothing.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    private void loadUsers() {
        Log.d(TAG, "loading users");
        mUsersService.getUsers( mHeaders, null, "a")
                .subscribeOn( Schedulers.computation())
                .observeOn( Schedulers.io())
                .subscribe( new Consumer<List<UserL>>() {
                    @Override
                    public void accept(@NonNull List<UserL> users) throws Exception {
                        // New users are gathered first so that they can all be saved in a single
                        // transaction afterwards.
                        List<UserL> newUsers = new ArrayList<>();
                        for ( UserL user : users) {
                            // Users are matched on remote_id, the column that holds the backend
                            // id, because the local id belongs to Sugar.
                            if ( UserL.find( UserL.class, "remote_id = ?", "" + user.getId()).isEmpty()) {
                                Log.d( TAG, "user with id " + user.getId() + " didn't exist locally, saving...");
                                // The server id is kept as the remote id; the local id is Sugar's
                                // own, so no local row is replaced.
                                user.setRemoteId( user.getId());
                                user.setId( null);
                                newUsers.add( user);
                            }
                        }
                        // Called even when the list is empty, which saves nothing.
                        SugarRecord.saveInTx( newUsers);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e( TAG, "ERROR: " + throwable.getMessage());
                    }
                });
    }

}
