/*
 * Supplies the messages screen with two lists: up to 12 recently added users, read from the local
 * user_l table or fetched from UsersService when none are stored, and the chat users ordered by
 * the date of their last message. State is shared through DiscoverActivity's static fields: the
 * presenter writes sUsersAround and reads sChatUsers, sLastMessages and the two loaded flags set
 * elsewhere. start() must run first, since it creates mUsersService, which every network fallback
 * uses. Each people load turns the view's progress indicator on and turns it off once a result or
 * error arrives.
 */
package com.mellevia.appgelica.messagesCenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MessagesCenterPresenter implements MessagesCenterContract.Presenter {

    private final MessagesCenterContract.View mMessagesCenterView;
    private Context mContext;
    private UsersService mUsersService;
    /**
     * Current user, found by the id saved under "userId" in the "preferences" file, with 0 used
     * when the key is absent. It can be null, so every use checks it, and the country then falls
     * back to "Brazil".
     */
    private UserL mUser;

    public MessagesCenterPresenter(@NonNull MessagesCenterContract.View view, Context context) {
        mMessagesCenterView = Preconditions.checkNotNull(view, "mMessagesCenterView cannot be null!");
        mContext = context;
        SharedPreferences prefs = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        mUser = UserL.findById(UserL.class, prefs.getLong("userId", 0));
    }

    @Override
    public void start() {
        // Created here rather than in the constructor, so loadPeopleFromCountry and loadAllPeople
        // can reach the network only after start() has run.
        mUsersService = RetrofitClient.getInstance().create(UsersService.class);
        // Offline, nothing is loaded and the last messages are not shown for this start.
        if(Utility.isInternetOn(mContext)) {
            DiscoverActivity.sendEvent(mContext, 19);
            loadLastMessages();
        }
    }

    @Override
    public void loadPeopleFromCountry() {
        Log.d("MessagesCenterPresenter", "loading people from country");
        mMessagesCenterView.setPeopleProgressStatus(true);
        // Takes users whose remote_id lies within 70 of the highest stored one and who share the
        // current user's country, up to 12 in random order. For example, with a highest remote_id
        // of 500 the window is 430 to 500 inclusive.
        List<UserL> users = UserL.findWithQuery(UserL.class, "SELECT * FROM user_l WHERE " +
                "remote_id BETWEEN " +
                    "(SELECT MAX(remote_id) - 70 FROM user_l) AND (SELECT MAX(remote_id) FROM user_l) " +
                "AND country = ? " +
                "ORDER BY random() LIMIT 12", mUser == null ? "Brazil" : mUser.getCountry());
        if(users != null && !users.isEmpty()) {
            Log.d("MessagesCenterPresenter", "local users found! :)");
            mMessagesCenterView.setPeopleProgressStatus(false);
            // The shared field gets this same list object, not a copy, so the own-profile removal
            // below also shows in sUsersAround; the view gets its own copy.
            DiscoverActivity.sUsersAround = users;
            // Removes at most one entry, the current user's own profile, and breaks right after
            // removing so the for-each loop never advances on a changed list. Stored rows are
            // matched by their remote ids.
            if(mUser != null)
            for(UserL user : users){
                if(user.getRemoteId() == mUser.getRemoteId()){
                    users.remove(user);
                    break;
                }
            }
            if(!users.isEmpty()) {
                mMessagesCenterView.showPeople(new ArrayList<>(users));
            } else {
                // Reached when the only local match was the current user's own profile.
                loadAllPeople();
            }
        } else {
            Log.d("MessagesCenterPresenter", "local users not found");
            // With no stored match, the server is asked for users from the same country; the
            // request runs on a new thread and its result is handled on the main thread.
            mUsersService.getRandomTenLatestUsers(SessionUtils.getInstance().getHeaders(),
                    mUser == null ? "Brazil" : mUser.getCountry())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UserL>>() {
                        @Override
                        public void accept(@NonNull List<UserL> users) throws Exception {
                            mMessagesCenterView.setPeopleProgressStatus(false);
                            DiscoverActivity.sUsersAround = users;
                            if(mUser != null)
                                for(UserL user : users){
                                    // Here the match compares each fetched user's getId() with the
                                    // current user's remote id, while the local paths compare
                                    // remote ids on both sides.
                                    if(user.getId() == mUser.getRemoteId()){
                                        users.remove(user);
                                        break;
                                    }
                                }
                            if(!users.isEmpty()) {
                                mMessagesCenterView.showPeople(new ArrayList<>(users));
                            }else  {
                                loadAllPeople();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            Log.d("MessagesCenterPresenter", "ERROR: " + throwable.getMessage());
                            // A failed request falls back to loading people from any country,
                            // which turns the progress indicator back on and clears it itself.
                            loadAllPeople();
                        }
                    });
        }

    }

    @Override
    public void loadAllPeople() {
        mMessagesCenterView.setPeopleProgressStatus(true);
        // Same 70-id window and 12-row random limit as loadPeopleFromCountry, without the country
        // filter.
        List<UserL> users = UserL.findWithQuery(UserL.class, "SELECT * FROM user_l WHERE " +
                "remote_id BETWEEN " +
                "(SELECT MAX(remote_id) - 70 FROM user_l) AND (SELECT MAX(remote_id) FROM user_l) " +
                "ORDER BY random() LIMIT 12");
        if(users != null && !users.isEmpty()) {
            mMessagesCenterView.setPeopleProgressStatus(false);
            DiscoverActivity.sUsersAround = users;
            if(mUser != null)
                for(UserL user : users){
                    if(user.getRemoteId() == mUser.getRemoteId()){
                        users.remove(user);
                        break;
                    }
                }
            // Unlike loadPeopleFromCountry there is no further fallback, so the list shown can be
            // empty if the current user was the only match.
            mMessagesCenterView.showPeople(new ArrayList<>(users));
        } else {
            // Fetches users from all countries; the result gets the same own-profile removal but
            // is shown even when empty.
            mUsersService.getRandomTenLatestUsers(SessionUtils.getInstance().getHeaders()).
                    subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<UserL>>() {
                        @Override
                        public void accept(@NonNull List<UserL> users) throws Exception {
                            mMessagesCenterView.setPeopleProgressStatus(false);
                            DiscoverActivity.sUsersAround = users;
                            if(mUser != null)
                                for(UserL user : users){
                                    if(user.getId() == mUser.getRemoteId()){
                                        users.remove(user);
                                        break;
                                    }
                                }
                            mMessagesCenterView.showPeople(new ArrayList<>(users));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // Only the progress indicator is cleared; the view is given no people
                            // list.
                            mMessagesCenterView.setPeopleProgressStatus(false);
                            Log.d("MessagesCenterPresenter", "ERROR: " + throwable.getMessage());
                            Log.d("MessagesCenterPresenter", "There is no user at all? wtf");
                        }
                    });
        }
    }

    @Override
    public void loadLastMessages() {
        // Only schedules the wait-and-sort below; nothing is shown until both message flags are
        // set.
        orderConversationsArrayByLatestMessage();
    }

    private void orderConversationsArrayByLatestMessage() {
        // One-element array so the anonymous Runnable can increment it between runs.
        final int[] counter = {0};
        Runnable stillWaitingForMessages = new Runnable() {
            @Override
            public void run() {
                if(!(DiscoverActivity.sSenderMessagesLoaded && DiscoverActivity.sReceiverMessagesLoaded)) {
                    Log.d("MessagesCenterPresenter", "waiting for messages to load, postponing");
                    // Gives up after 10 retries: the first check comes 100 ms after the call and
                    // each retry 1000 ms later, so waiting ends about 10.1 s in, without calling
                    // showLastMessages.
                    if (counter[0] < 10) {
                        counter[0]++;
                        // new Handler() binds to the looper of the thread running this, so retries
                        // stay on the same thread as the first post.
                        new Handler().postDelayed(this, 1000);
                    }
                } else {
                    Log.d("MessagesCenterPresenter", "all messages loaded, loading messages");
                    // Sorting is skipped unless both collections hold more than 1 entry.
                    if (DiscoverActivity.sChatUsers.size() > 1 && DiscoverActivity.sLastMessages.size() > 1) {
                        Collections.sort(DiscoverActivity.sChatUsers, new Comparator<UserL>() {
                            @Override
                            public int compare(UserL user1, UserL user2) {
                                // Last messages are keyed by the user's toString(). Users without
                                // an entry come last, in their stored order.
                                if(DiscoverActivity.sLastMessages.get(user2.toString()) != null && DiscoverActivity.sLastMessages.get(user1.toString()) != null) {
                                    // Newer last message first: dates of 200 for user1 and 100 for
                                    // user2 give Long.compare(100, 200) = -1, so user1 sorts
                                    // ahead.
                                    return Long.compare(DiscoverActivity.sLastMessages.get(user2.toString()).getDate(),
                                            DiscoverActivity.sLastMessages.get(user1.toString()).getDate());
                                }
                                // When only one side has an entry, Boolean.compare(true, false) is
                                // 1 if user2 has it, which moves user1 after user2.
                                return Boolean.compare(DiscoverActivity.sLastMessages.get(user2.toString()) != null,
                                        DiscoverActivity.sLastMessages.get(user1.toString()) != null);
                            }
                        });
                    }
                    // The chat users go out as a copy, but the last-messages collection is passed
                    // as the shared object itself.
                    mMessagesCenterView.showLastMessages(new ArrayList<>(DiscoverActivity.sChatUsers), DiscoverActivity.sLastMessages);
                }
            }
        };

        // Must be called on a thread with a Looper, normally the main thread, or new Handler()
        // throws.
        new Handler().postDelayed(stillWaitingForMessages, 100);
    }
}
