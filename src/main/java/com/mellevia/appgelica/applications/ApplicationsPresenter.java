/*
 * Connects an applications screen to a REST service. start builds a Retrofit client with RxJava2
 * and Gson support for ActivityUtils.API_URL, reads the session headers and creates the service
 * proxy. loadApplications and loadApplicationUser then send requests on a new background thread
 * and hand results or errors back on the Android main thread. Each request turns the view's
 * loading indicator on before it is sent and off when it ends. start must run before either load
 * method, because both use the service and header fields that start fills in.
 */
package com.mellevia.appgelica.applications;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationsService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.SessionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
class ApplicationsPresenter implements ApplicationsContract.Presenter {
    private final ApplicationsContract.View mApplicationsView;
    /**
     * Stays null until start runs, so a load call made before start fails here.
     */
    private ApplicationsService applicationsService;
    /**
     * Read once in start and reused by every request that follows.
     */
    private Map<String, String> headers;


    ApplicationsPresenter(@NonNull ApplicationsContract.View applicationsView) {
        mApplicationsView = Preconditions.checkNotNull(applicationsView, "mApplicationsView cannot be null!");

        // The view gets this presenter back so its user actions can call the load methods. The
        // null check above runs first, so a null view fails before anything uses it.
        applicationsView.setPresenter(this);
    }


    @Override
    public void start() {
        final Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ActivityUtils.API_URL)
                .build();

        // Every request sends the session's headers, with the token that the splash got.
        headers = SessionUtils.getInstance().getHeaders();

        applicationsService = retrofit.create(ApplicationsService.class);

    }


    @Override
    public void loadApplications() {
        // The loading flag is cleared when the request ends, whether it succeeds or fails.
        mApplicationsView.setLoading(true);

        // subscribeOn makes a fresh thread for each request, which keeps the network call off the
        // UI thread. observeOn sends the callbacks to the main thread, because they touch views.
        applicationsService.getApplications(headers)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Application>>() {
                    @Override
                    public void accept(@NonNull List<Application> applications) throws Exception {
                        // The indicator is turned off before the list is shown, so the view never
                        // displays data while still marked as loading.
                        mApplicationsView.setLoading(false);
                        mApplicationsView.showApplications(applications);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // On failure the error is written to the log and the indicator is turned
                        // off. The view gets no data and no message.
                        Log.d("ApplicationsPresenter", "ERROR: " + throwable.getMessage());
                        mApplicationsView.setLoading(false);
                    }
                });
    }


    @Override
    public void loadApplicationUser(String packageName) {
        mApplicationsView.setLoading(true);

        // Same threading and loading rules as loadApplications, scoped to the users of the given
        // package.
        applicationsService.getApplicationUsers(headers, packageName)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserL>>() {
                    @Override
                    public void accept(@NonNull List<UserL> userList) throws Exception {
                        mApplicationsView.setLoading(false);
                        // The list goes to showUsers, not showApplications, so the view can tell
                        // the two results apart.
                        mApplicationsView.showUsers(userList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d("ApplicationsPresenter", "ERROR: " + throwable.getMessage());
                        mApplicationsView.setLoading(false);
                    }
                });
    }
}
