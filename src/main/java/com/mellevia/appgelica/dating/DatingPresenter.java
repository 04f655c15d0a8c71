/*
 * Presenter for the dating screen that fetches dating apps over a Retrofit service with RxJava,
 * caches the full list in MainActivity.sDatingApps, and narrows the shared
 * DatingActivity.sFilteredApps list either locally by gender or through a second server query by
 * age and location. start() must run before either network method, because it is the only place
 * that builds mApplicationsService. Requests are subscribed on a new thread and their results
 * delivered on the main thread, so both static lists and the view are touched only from the UI
 * thread.
 */
package com.mellevia.appgelica.dating;

import android.content.Context;
import android.util.Log;

import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.ApplicationsService;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class DatingPresenter implements DatingContract.Presenter {

    /**
     * View that receives progress updates, the loaded list and the adapter; also asked whether
     * filters are locked.
     */
    private DatingContract.View mDatingView;
    private Context mContext;
    private ApplicationsService mApplicationsService;
    private static String TAG = "DatingPresenter";

    DatingPresenter(@NonNull DatingContract.View view, Context context){
        mDatingView = view;
        mContext = context;
    }


    @Override
    public void start() {
        // A fresh service is built on every start(), replacing any earlier instance.
        mApplicationsService = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ActivityUtils.API_URL)
                .build().create(ApplicationsService.class);
        // With no connection nothing is loaded and no event is sent; the cached lists stay as they
        // are.
        if(Utility.isInternetOn(mContext)){
            MainActivity.sendEvent(mContext, 18);
            // The server is asked only when the cache is empty and the view's filters are not
            // locked, so later calls to start() reuse the already loaded list.
            if(MainActivity.sDatingApps.isEmpty() && !mDatingView.areDatingFiltersLocked()){
                loadDatingApps();
            }
        }
    }

    @Override
    public void loadDatingApps() {
        mDatingView.setProgressBarStatus(true);
        // Success replaces the cache with a copy of the response and shows it; failure only logs
        // and hides the progress bar, leaving sDatingApps unchanged.
        mApplicationsService.getDatingApps(SessionUtils.getInstance().getHeaders())
                .subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ApplicationC>>() {

                    @Override
                    public void accept(@NonNull List<ApplicationC> datingApps) throws Exception {

                        MainActivity.sDatingApps = new ArrayList<>(datingApps);
                        mDatingView.showDatingApps();
                        mDatingView.setProgressBarStatus(false);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d(TAG, "Supernatural Error: There is no dating apps.");
                        mDatingView.setProgressBarStatus(false);
                    }
                });
    }

    @Override
    public void filterDatingAppsByGender(String gender) {

        // The iterator's remove is used so items can be dropped from the list being walked without
        // a ConcurrentModificationException. Any gender other than "male" is handled as female.
        Iterator<ApplicationC> iterator = DatingActivity.sFilteredApps.iterator();
        while (iterator.hasNext()){
            ApplicationC app = iterator.next();
            if(gender.equals("male")){
                if(app.getHasMale() == 0) iterator.remove();
            }else{
                if(app.getHasFemale() == 0) iterator.remove();
            }
        }

        // If no current app matches, the list is rebuilt from the full cache instead. For example,
        // with filtered [B(hasMale=0)] and gender "male", B is removed, the list is empty, and
        // every cached app whose hasMale is 1 is added.
        if(DatingActivity.sFilteredApps.isEmpty()){
            Log.d(TAG, "gender filtering");
            for(ApplicationC app : MainActivity.sDatingApps){
                if(gender.equals("male")){
                    if(app.getHasMale() == 1) DatingActivity.sFilteredApps.add(app);
                }else{
                    if(app.getHasFemale() == 1) DatingActivity.sFilteredApps.add(app);
                }
            }
        }
    }


    @Override
    public void filterDatingAppsByAgeAndLocation(int ageFrom, int ageTo, String location) {
        mDatingView.setProgressBarStatus(true);
        mApplicationsService.getDatingAppsFiltered(SessionUtils.getInstance().getHeaders(), ageFrom, ageTo, location)
                .subscribeOn(Schedulers
                .newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ApplicationC>>() {
                    @Override
                    public void accept(@NonNull List<ApplicationC> filteredApps) throws Exception {

                        mDatingView.setProgressBarStatus(false);

                        // Non-matching items are collected first and removed after the loop,
                        // because removing from filteredApps while iterating it would fail.
                        ArrayList<ApplicationC> appsToRemove = new ArrayList<>();

                        // Keep only apps that are already present in the current filtered list
                        for(ApplicationC filteredApplication : filteredApps){
                            Log.d("DatingPresenter", "filteredApplication: " + filteredApplication.toString());
                            // An empty current filter keeps every server result, so the first
                            // age/location search is not cut down to nothing.
                            if(!DatingActivity.sFilteredApps.isEmpty()){
                                boolean found = false;
                                // Apps are matched by package name, not by object identity.
                                // Example: current [a, b] and server [b, c] leaves [b].
                                for(ApplicationC existingApp : DatingActivity.sFilteredApps){
                                    if(existingApp.getPackageName().equals(filteredApplication.getPackageName())){
                                        found = true;
                                    }
                                }
                                if(!found){
                                    Log.d("DatingPresenter", "filtered apps doesn't contain this app, removing ...");
                                    appsToRemove.add(filteredApplication);
                                }
                            }
                        }

                        for(ApplicationC appToRemove : appsToRemove){
                            filteredApps.remove(appToRemove);
                        }

                        // The shared list is replaced by a new copy, and the adapter is given that
                        // same list before being set on the view. On error the current filtered
                        // list is left untouched.
                        DatingActivity.sFilteredApps = new ArrayList<>(filteredApps);
                        DatingActivity.sFilteredAppsAdapter.setDataset(DatingActivity.sFilteredApps);
                        mDatingView.setAdapter(DatingActivity.sFilteredAppsAdapter);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d("DatingPresenter", "error? " + throwable.getMessage());
                        mDatingView.setProgressBarStatus(false);
                    }
                });
    }



}
