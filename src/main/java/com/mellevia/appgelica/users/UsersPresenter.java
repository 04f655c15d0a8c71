/*
 * Shows the list of online users, keeping them in the static list DiscoverActivity.sUsersOnline so
 * later loads reuse it. The constructor reads the signed-in user's id from private preferences and
 * loads that user locally. start() builds the remote service and then loads. When the cached list
 * is empty, loadPeople fetches users over the network and needs the service from start(), or it
 * would dereference null. Each path turns the view's progress indicator on, then off, and ends by
 * asking the view to show people.
 */
package com.mellevia.appgelica.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsersPresenter implements UsersContract.Presenter {

    private final UsersContract.View mView;
    private UsersService mUsersService;
    SharedPreferences sharedPreferences;
    private Context mContext;
    private UserL mUser;

    public UsersPresenter(@NonNull UsersContract.View view, Context context) {
        mView = Preconditions.checkNotNull(view, "mView cannot be null!");

        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // With no stored "userId" the lookup uses 0, and mUser may end up null; the success
        // handler checks for that before filtering.
        mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));

    }

    @Override
    public void start() {
        mUsersService = RetrofitClient.getInstance().create(UsersService.class);
        // A filter that was never stored is passed on as null.
        loadPeople(sharedPreferences.getString("onlineUsersFilter", null));
    }

    @Override
    public void loadPeople(String filter) {

        Log.d("UsersPresenter", "called loadPeople");

        mView.setProgressStatus(true);

        // Only an empty list triggers a fetch, so a non-empty list is never refreshed here.
        if (DiscoverActivity.sUsersOnline.isEmpty()) {
            Log.d("UsersPresenter", "users online empty: YES");
            // A stored "br" language sends "pt_BR" and anything else, including the default "us",
            // sends "en". Work runs on a new thread and results arrive on the main thread, where
            // the view is touched.
            mUsersService
                    .getLatest100Users(SessionUtils.getInstance().getHeaders(),
                            filter,
                            sharedPreferences.getString("language", "us").equals("br") ? "pt_BR" : "en")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UserL>>() {
                        @Override
                        public void accept(@NonNull List<UserL> users) throws Exception {

                            mView.setProgressStatus(false);
                            // Leave the signed-in user out of the list
                            if (mUser != null) {
                                for (UserL user : users) {
                                    if (user.getId() == mUser.getRemoteId()) {
                                        // The break right after removing stops iteration before
                                        // the changed list is walked further, so at most one
                                        // matching user is removed.
                                        users.remove(user);
                                        break;
                                    }
                                }
                            }
                            // Stores a fresh copy of the list rather than the one passed to this
                            // handler.
                            DiscoverActivity.sUsersOnline = new ArrayList<>(users);
                            mView.showPeople();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // The cache stays empty for the next call.
                            Log.d("UsersPresenter", "ERROR: " + throwable.getMessage());
                            mView.setProgressStatus(false);
                        }
                    });
        } else {
            Log.d("UsersPresenter", "users online empty: NO");
            mView.setProgressStatus(false);
            mView.showPeople();
        }

    }
}
