package com.mellevia.appgelica.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.feedback.FeedbackMessage;
import com.mellevia.appgelica.model.feedback.FeedbackMessagesService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the service, headers and user, all built in start() rather than the constructor, so no
 * method besides start works until it has run.
 */
class FeedbackPresenter implements FeedbackContract.Presenter {

    private FeedbackContract.View mFeedbackView;
    private Context mContext;
    private FeedbackMessagesService feedbackMessagesService;
    private Map<String, String> headers;
    private SharedPreferences sharedPreferences;
    private UserL mUser;

    /**
     * Creates a presenter for the feedbackActivity view.
     * @param feedbackView The expected view.
     * @param context      The current context for Internet check.
     */
    FeedbackPresenter(@NonNull FeedbackContract.View feedbackView, @NonNull Context context) {
        mFeedbackView = Preconditions.checkNotNull(feedbackView, "mFeedbackView cannot be null!");
        // The context is not null-checked, unlike the view.
        mContext = context;
    }

    /**
     * Method that control the lifecycle of the view. It should be called in the view's (Fragment or
     * Activity) onResume() method.
     */
    @Override
    public void start() {
        sharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A missing "userId" falls back to 0; if no user is found, mUser stays null and
        // loadFeedbackMessages shows nothing.
        mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ActivityUtils.API_URL)
                .build();
        feedbackMessagesService = retrofit.create(FeedbackMessagesService.class);

        if (Utility.isInternetOn(mContext)) {
            DiscoverActivity.sendEvent(mContext, 54);
        }

        headers = new HashMap<>();
        // An absent token yields the header value "Bearer " with nothing after it.
        headers.put("Authorization", "Bearer " + sharedPreferences.getString("token", ""));

        loadFeedbackMessages();
    }


    /**
     * Loads all user feedback messages from local db and updates it with remote db.
     */
    @Override
    public void loadFeedbackMessages() {
        // Get local user messages.
        final List<FeedbackMessage> localFeedbackMessages = FeedbackMessage.listAll(FeedbackMessage.class);
        // Without a local user nothing is shown, not even the local messages.
        if (mUser != null) {
            // Check that the API service is available.
            if (feedbackMessagesService != null) {
                // Set progress bar as true, to start the animation.
                mFeedbackView.setProgressStatus(true);
                // Call API to load messages.
                feedbackMessagesService.getFeedbackMessages(headers, mUser.getRemoteId())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<FeedbackMessage>>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull List<FeedbackMessage> remoteFeedbackMessages)
                                    throws Exception {
                                // Set progress animation as false.
                                mFeedbackView.setProgressStatus(false);
                                // Check returned data.
                                ArrayList<FeedbackMessage> feedbackMessages = new ArrayList<>(remoteFeedbackMessages);
                                // The remote list's objects are both saved locally and returned
                                // for display, so the id change below is visible to both.
                                for (FeedbackMessage feedbackMessage : feedbackMessages) {
                                    // Set the remote id, to only sync the data that is only on remote.
                                    feedbackMessage.setRemoteId(feedbackMessage.getId());
                                    boolean found = false;
                                    // Search for a feedback message on local that is on remote.
                                    for (FeedbackMessage localFeedbackMessage : localFeedbackMessages) {
                                        // getId() is unboxed here, so a remote message without an
                                        // id throws a NullPointerException.
                                        if (localFeedbackMessage.getRemoteId() == feedbackMessage.getId().longValue()) {
                                            found = true;
                                        }
                                    }
                                    // If not found, save on local.
                                    if (!found) {
                                        // A null id makes save() insert a new local row instead of
                                        // overwriting the local row that has the server's id.
                                        feedbackMessage.setId(null);
                                        feedbackMessage.save();
                                    }
                                }
                                mFeedbackView.showFeedbackMessages(feedbackMessages);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable error) throws Exception {
                                // The local messages stay shown.
                                Log.d("FeedbackPresenter", "load feedback messages error: " + error.getMessage());
                                mFeedbackView.setProgressStatus(false);
                            }
                        });
            } else {
                // This branch runs when the service is null, which start() always prevents, so the
                // toast reflects no actual network check.
                Utility.showToast(mContext, "Can't sync data without internet connection.", Toast.LENGTH_SHORT);
            }
            // Runs immediately, before the request answers, so local messages show first and the
            // remote list replaces them when it arrives.
            mFeedbackView.showFeedbackMessages(new ArrayList<>(localFeedbackMessages));
        }

    }

    /**
     * Sends the user feedback to the server.
     * @param feedbackMessage The feedback message to be sent.
     */
    @Override
    public void sendFeedback(final FeedbackMessage feedbackMessage) {
        // Set progress bar as true, to start the animation.
        mFeedbackView.setProgressStatus(true);

        // Uses the service and headers built in start(); calling this before start() throws
        // NullPointerException.
        feedbackMessagesService.storeFeedbackMessage(headers, feedbackMessage.getUserId(),
                feedbackMessage.getLanguageId(), feedbackMessage.getMessage())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull FeedbackMessage remoteFeedbackMessage)
                            throws Exception {
                        Log.d("FeedbackPresenter", "remote feedback message: " + remoteFeedbackMessage);
                        // Set progress animation as false.
                        mFeedbackView.setProgressStatus(false);
                        DiscoverActivity.sendEvent(mContext, 55);
                        // Set feedback message as remote and save to local.
                        feedbackMessage.setRemoteId(remoteFeedbackMessage.getId());
                        feedbackMessage.save();
                        // Call method to refresh the feedback messages.
                        loadFeedbackMessages();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable error)
                            throws Exception {
                        // On failure the user is told that the message was not sent.
                        Log.d("FeedbackPresenter", "send feedback error: " + error.getMessage());
                        mFeedbackView.setProgressStatus(false);
                        Utility.showToast(mContext, mContext.getString(R.string.feedback_not_sent), Toast.LENGTH_LONG);
                    }
                });
    }
}
