package com.mellevia.appgelica.appOverview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.ApplicationsService;
import com.mellevia.appgelica.model.comment.Comment;
import com.mellevia.appgelica.model.comment.CommentsService;
import com.mellevia.appgelica.model.label.LabelsService;
import com.mellevia.appgelica.model.label.TopLabel;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.userProfile.UserProfileActivity;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Listens to user actions (data loading and view state changes) from the interface
 * ({@link ApplicationOverviewActivity}), retrieves the data and updates the UI as required at
 * {@link ApplicationsService},{@link UsersService} and
 * {@link CommentsService}.
 */
public class ApplicationOverviewPresenter implements ApplicationOverviewContract.Presenter {

    private final ApplicationOverviewContract.View mAppOverviewView;
    private ApplicationC mApplication;

    private ApplicationsService mApplicationsService;
    private UsersService mUsersService;
    private CommentsService mCommentsService;
    private LabelsService mLabelsService;

    private Context mContext;

    /**
     * The context is used to start activities and to send analytics events.
     */
    public ApplicationOverviewPresenter(@NonNull ApplicationOverviewContract.View appOverviewView, Context context, ApplicationC application) {
        mAppOverviewView = Preconditions.checkNotNull(appOverviewView, "mAppOverviewView cannot be null!");

        mContext = context;
        mApplication = application;
    }

    @Override
    public void start() {
        // Every call builds a new client and a new set of services; the load methods need start()
        // to have run first.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request lines only, so session headers stay out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(ActivityUtils.API_URL)
                .build();

        mApplicationsService = retrofit.create(ApplicationsService.class);
        mUsersService = retrofit.create(UsersService.class);
        mCommentsService = retrofit.create(CommentsService.class);
        mLabelsService = retrofit.create(LabelsService.class);

        // Event 29 is sent only when the device is online.
        if (Utility.isInternetOn(mContext))
            DiscoverActivity.sendEvent(mContext, 29);
    }

    @Override
    public void loadApplicationUsers(final boolean showAfterLoading) {
        // Every load turns the progress indicator on, and both the success and error paths turn it
        // off.
        mAppOverviewView.setDataProgressStatus(true);
        mApplicationsService.getApplicationUsers(SessionUtils.getInstance().getHeaders(), mApplication.getPackageName())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserL>>() {
                            @Override
                            public void accept(@NonNull List<UserL> userLs) throws Exception {
                                mAppOverviewView.setDataProgressStatus(false);
                                if (!userLs.isEmpty()) {
                                    for (UserL user : userLs) {
                                        // The server id is copied to remoteId, so the local id can
                                        // be cleared for the insert below.
                                        user.setRemoteId(user.getId());
                                        // store users not yet known locally
                                        if (UserL.find(UserL.class, "remote_id = ?", "" + user.getId()).isEmpty()) {
                                            // Clearing the id makes save() insert a new local row
                                            // instead of writing to the row with the server's id.
                                            user.setId(null);
                                            user.save();
                                        }

                                    }
                                }
                                // A copy is handed to the view, so later changes on the view side
                                // do not affect the received list.
                                mAppOverviewView.setUsers(new ArrayList<UserL>(userLs));
                                if (showAfterLoading)
                                    mAppOverviewView.showUsers();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                mAppOverviewView.setDataProgressStatus(false);
                                Log.d("AppOverviewPresenter", "loadAppUsers error: " + throwable.getMessage());
                            }
                        }
                );
    }

    @Override
    public void loadComments(final boolean showAfterLoading) {
        mAppOverviewView.setDataProgressStatus(true);
        mApplicationsService.getApplicationComments(SessionUtils.getInstance().getHeaders(), mApplication.getPackageName())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<Comment>>() {
                            @Override
                            public void accept(@NonNull List<Comment> comments) throws Exception {
                                mAppOverviewView.setDataProgressStatus(false);
                                // Comments are never shown automatically from onCreate, because it
                                // passes false.
                                mAppOverviewView.setComments(new ArrayList<Comment>(comments));
                                if (showAfterLoading)
                                    mAppOverviewView.showComments();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                mAppOverviewView.setDataProgressStatus(false);
                                Log.d("AppOverviewPresenter", "loadComments error: " + throwable.getMessage());
                            }
                        }
                );
    }

    @Override
    public void goToUsersProfile(long userId) {
        final Intent intent = new Intent(mContext, UserProfileActivity.class);
        // The user's cached local copy is tried first; the network is asked only when none is
        // found.
        List<UserL> foundUsers = UserL.find(UserL.class, "remote_id = ?", ""+userId);
        if (foundUsers != null && !foundUsers.isEmpty()) {
            intent.putExtra("user", foundUsers.get(0));
            mContext.startActivity(intent);
        } else {
            mUsersService.getUser(SessionUtils.getInstance().getHeaders(), userId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<UserL>() {
                                @Override
                                public void accept(@NonNull UserL user) throws Exception {
                                    // The intent is final so the async callback can fill in the
                                    // fetched user.
                                    intent.putExtra("user", user);
                                    mContext.startActivity(intent);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    Log.d("AppOverviewPresenter", "ERROR: " + throwable.getMessage());
                                }
                            }
                    );
        }
    }

    @Override
    public void storeComment(Comment comment) {
        Log.d("AppOverviewPresenter", "inside storeComment with comment "+comment.toString());
        mCommentsService.storeComment(SessionUtils.getInstance().getHeaders(),
                comment.getUserId(),
                comment.getApplicationPackage(),
                comment.getLanguageId(),
                comment.getMessage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Comment>() {
                            @Override
                            public void accept(@NonNull Comment comment) throws Exception {
                                // Event 30 is sent only after the server confirms the comment was
                                // stored.
                                DiscoverActivity.sendEvent(mContext, 30);
                                Log.d("AppOverviewPresenter", "comment stored: "+comment.toString());
                                mAppOverviewView.addCommentToList(comment);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                Log.d("AppOverviewPresenter", "ERROR: " + throwable.getMessage());
                                Utility.showToast(mContext, mContext.getString(R.string.comment_not_sent), Toast.LENGTH_LONG);
                            }
                        });
    }

    @Override
    public void loadTopLabels() {
        mLabelsService.getTopLabels(SessionUtils.getInstance().getHeaders(), mApplication.getPackageName())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<TopLabel>>() {
                            @Override
                            public void accept(@NonNull List<TopLabel> toplabels) throws Exception {
                                // The labels are only stored in the view; no progress state is
                                // changed here.
                                mAppOverviewView.showTopLabels(new ArrayList<TopLabel>(toplabels));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                            // Unlike the other loads, this one never turned progress on, so its
                            // error path only reports the status.
                            mAppOverviewView.setTopLabelsLabelStatus(false);
                            Log.d("AppOverviewPresenter", "top labels loading error: " + throwable.getMessage());
                            }
                        });
    }
}
