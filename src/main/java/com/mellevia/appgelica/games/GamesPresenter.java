/*
 * Loads the games catalogue and narrows it for the games screen, keeping results in static lists
 * held by other classes: MainActivity.sGames is the full catalogue and GamesActivity.sFilteredApps
 * the current filtered subset. start() builds the Retrofit service that loadGames and
 * filterGamesByAgeAndLocation use, so it must run before either. Network calls run on a new thread
 * and deliver on the main thread, where the progress bar is turned off in both the success and
 * error handlers. Gender filtering works locally on sFilteredApps, while age and location
 * filtering asks the server and intersects the answer with sFilteredApps.
 */
package com.mellevia.appgelica.games;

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

class GamesPresenter implements GamesContract.Presenter {

    private static String TAG = "GamesPresenter";

    private GamesContract.View mGamesView;
    private Context mContext;
    /**
     * Assigned only in start(); loadGames and filterGamesByAgeAndLocation dereference it, so
     * calling them first fails.
     */
    private ApplicationsService mApplicationsService;

    GamesPresenter(@NonNull GamesContract.View view, Context context) {
        mGamesView = view;
        mContext = context;
    }

    @Override
    public void start() {
        this.mApplicationsService = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ActivityUtils.API_URL)
                .build()
                .create(ApplicationsService.class);

        // Nothing is fetched offline, and the catalogue is fetched only when sGames is empty and
        // the view reports its filters unlocked. A later start() with games already loaded reuses
        // them.
        if (Utility.isInternetOn(mContext)) {
            MainActivity.sendEvent(mContext, 14);
            if (MainActivity.sGames.isEmpty() && !mGamesView.areGamesFiltersLocked()) {
                loadGames();
            }
        }
    }

    @Override
    public void loadGames() {
        mGamesView.setProgressBarStatus(true);

        mApplicationsService.getGames(SessionUtils.getInstance().getHeaders())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ApplicationC>>() {
                    @Override
                    public void accept(@NonNull List<ApplicationC> applications) throws Exception {
                        MainActivity.sGames = new ArrayList<>(applications);
                        mGamesView.showGames();
                        mGamesView.setProgressBarStatus(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d(TAG, "Supernatural Error: There is no games.");
                        mGamesView.setProgressBarStatus(false);
                    }
                });
    }

    @Override
    public void filterGamesByGender(String gender) {
        // First pass prunes the current filtered list in place through the iterator. Any gender
        // other than "male" takes the female branch, and gender must not be null since equals is
        // called on it.
        Iterator<ApplicationC> iterator = GamesActivity.sFilteredApps.iterator();
        while (iterator.hasNext()) {
            ApplicationC application = iterator.next();
            if (gender.equals("male")) {
                if (application.getHasMale() == 0) {
                    iterator.remove();
                }
            } else {
                if (application.getHasFemale() == 0) {
                    iterator.remove();
                }
            }
        }

        // If pruning left nothing, the list is rebuilt from the full catalogue. Example:
        // sFilteredApps holds one app with hasMale 0 and gender is "male", so it is removed, the
        // list is empty, and every app in sGames with hasMale exactly 1 is added. The prune tests
        // for 0 while the refill tests for 1.
        if (GamesActivity.sFilteredApps.isEmpty()) {
            Log.d(TAG, "gender filtering");
            for (ApplicationC application : MainActivity.sGames) {

                if (gender.equals("male")) {
                    if (application.getHasMale() == 1) {
                        GamesActivity.sFilteredApps.add(application);
                    }
                } else {
                    if (application.getHasFemale() == 1) {
                        GamesActivity.sFilteredApps.add(application);
                    }
                }

            }
        }
    }

    @Override
    public void filterGamesByAgeAndLocation(int minAge, int maxAge, String location) {
        mGamesView.setProgressBarStatus(true);
        mApplicationsService.getGamesFiltered(SessionUtils.getInstance().getHeaders(), minAge, maxAge, location)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ApplicationC>>() {
                    @Override
                    public void accept(@NonNull List<ApplicationC> apps) throws Exception {
                        mGamesView.setProgressBarStatus(false);
                        // Keeps only server results whose package name is already in
                        // sFilteredApps. Example: sFilteredApps has packages A and B and the
                        // server returns A and C, so C is collected here and the result is just A.
                        // When sFilteredApps is empty nothing is collected and the server list is
                        // kept whole.
                        ArrayList<ApplicationC> appsToRemove = new ArrayList<>();
                        boolean inApps;
                        for (ApplicationC app : apps) {
                            Log.d(TAG, "filteredApplication: " + app.toString());
                            if (!GamesActivity.sFilteredApps.isEmpty()) {
                                inApps = false;
                                for (ApplicationC filteredApp : GamesActivity.sFilteredApps) {
                                    if (filteredApp.getPackageName().equals(app.getPackageName())) {
                                        inApps = true;
                                        break;
                                    }
                                }
                                if (!inApps) {
                                    Log.d(TAG, "filtered apps doesn't contain this app, removing ...");
                                    appsToRemove.add(app);
                                }
                            }
                        }

                        // Removal waits for this second loop because removing from apps during the
                        // for-each above would throw ConcurrentModificationException.
                        for (ApplicationC appToRemove : appsToRemove) {
                            apps.remove(appToRemove);
                        }

                        // The intersection becomes the new shared filter list and is put into the
                        // shared adapter before the view receives that adapter.
                        GamesActivity.sFilteredApps = new ArrayList<>(apps);
                        GamesActivity.sFilteredAppsAdapter.setDataset(GamesActivity.sFilteredApps);
                        mGamesView.setAdapter(GamesActivity.sFilteredAppsAdapter);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.d(TAG, "error? " + throwable.getMessage());
                        mGamesView.setProgressBarStatus(false);
                    }
                });
    }

}
