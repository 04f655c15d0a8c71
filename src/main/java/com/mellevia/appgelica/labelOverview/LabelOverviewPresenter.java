/*
 * Loads the people and apps linked to one label and hands them to the overview view, which it
 * keeps along with the label and a context. start() must run before either load method, because it
 * creates the empty lists those methods test. Each load method asks MainActivity.sLabelsService
 * only while its cache is empty. It runs the request on a new thread and delivers the result on
 * the Android main thread. Once the cache is filled, later calls redraw from memory. Apps are
 * split into three lists by their overall rating.
 */
package com.mellevia.appgelica.labelOverview;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.ApplicationL;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to user actions from the UI ({@link LabelOverviewContract.View}), retrieves the data and updates
 * the UI as required.
 */

class LabelOverviewPresenter implements LabelOverviewContract.Presenter {
    /**
     * Must not be null, as the constructor checks; every result and progress change is reported
     * here.
     */
    private final LabelOverviewContract.View mLabelOverviewView;
    private Context mContext;
    private LabelQ mLabel;
    private ArrayList<UserL> mUsers;
    /**
     * Apps grouped by rating; together the three lists are the cache that loadApps tests.
     */
    private ArrayList<ApplicationL> mAwesomeApps;
    private ArrayList<ApplicationL> mOkApps;
    private ArrayList<ApplicationL> mBadApps;

    LabelOverviewPresenter(@NonNull LabelOverviewContract.View labelOverviewView, Context context, LabelQ label) {
        mLabelOverviewView = Preconditions.checkNotNull(labelOverviewView, "mLabelOverviewView cannot be null!");
        mContext = context;
        mLabel = label;
    }

    @Override
    public void start() {
        // Fresh empty lists on each start, so calling start again drops any cached results and
        // forces new requests.
        mUsers = new ArrayList<UserL>();
        mAwesomeApps = new ArrayList<ApplicationL>();
        mOkApps = new ArrayList<ApplicationL>();
        mBadApps = new ArrayList<ApplicationL>();
        // Without a connection nothing is requested and the lists stay empty.
        if (Utility.isInternetOn(mContext)) {
            MainActivity.sendEvent(mContext, 27);
            
            // People are fetched now but not shown (showAfter is false), so a later
            // loadPeople(true) finds them cached and shows them at once; if it comes before the
            // answer lands, the list is still empty and a second request goes out. Apps are shown
            // as soon as they arrive.
            loadPeople(false);
            loadApps(true);
        }
    }

    @Override
    public void loadPeople(final boolean showAfter) {
        // An empty list means not loaded yet, so a label with no users triggers a new request on
        // every call.
        if (mUsers.isEmpty()) {
            mLabelOverviewView.setProgressStatus(true);
            MainActivity.sLabelsService.getLabelUsers(SessionUtils.getInstance().getHeaders(), mLabel.getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UserL>>() {
                @Override
                public void accept(@NonNull List<UserL> users) throws Exception {
                    mLabelOverviewView.setProgressStatus(false);
                    // Copies the elements into a new ArrayList, replacing the cached list rather
                    // than keeping the returned one.
                    mUsers = new ArrayList<UserL>(users);
                    if (showAfter) {
                        mLabelOverviewView.showPeople(mUsers);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable e) throws Exception {
                    mLabelOverviewView.setProgressStatus(false);
                    // Errors are only logged; mUsers stays empty, so the next call retries.
                    Log.d("LabelOverviewPresenter", "people loading error: " + e.getMessage());
                }
            });
        } else {
            mLabelOverviewView.showPeople(mUsers);
        }
    }

    @Override
    public void loadApps(final boolean showAfter) {
        Log.d("LabelOverviewPresenter", "calling loadApps with showAfter " + showAfter);
        // All three lists must be empty to fetch: if every app has some other rating, all three
        // stay empty and each call fetches again.
        if (mAwesomeApps.isEmpty() && mOkApps.isEmpty() && mBadApps.isEmpty()) {
            mLabelOverviewView.setProgressStatus(true);
            MainActivity.sLabelsService.getLabelApps(SessionUtils.getInstance().getHeaders(), mLabel.getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ApplicationL>>() {
                @Override
                public void accept(@NonNull List<ApplicationL> apps) throws Exception {
                    mLabelOverviewView.setProgressStatus(false);
                    // The result replaces the lists, so two overlapping requests never add an app
                    // twice.
                    mAwesomeApps = new ArrayList<ApplicationL>();
                    mOkApps = new ArrayList<ApplicationL>();
                    mBadApps = new ArrayList<ApplicationL>();
                    for (ApplicationL app : apps) {
                        // The rating match is exact and case-sensitive; for example, an app rated
                        // "Awesome" or "great" lands in no list and is not shown.
                        switch (app.getOverallRating()) {
                            case "awesome":
                                mAwesomeApps.add(app);
                                break;
                            case "ok":
                                mOkApps.add(app);
                                break;
                            case "bad":
                                mBadApps.add(app);
                                break;
                            default: break;
                        }
                    }
                    if (showAfter) {
                        mLabelOverviewView.showApps(mAwesomeApps, mOkApps, mBadApps);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable e) throws Exception {
                    mLabelOverviewView.setProgressStatus(false);
                    // As with people, a failure leaves the lists empty so a later call retries.
                    Log.d("LabelOverviewPresenter", "apps loading error: " + e.getMessage());
                }
            });
        } else {
            mLabelOverviewView.showApps(mAwesomeApps, mOkApps, mBadApps);
        }
    }


}
