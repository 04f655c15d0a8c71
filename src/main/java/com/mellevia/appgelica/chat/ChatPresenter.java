/*
 * Drives a chat screen between the logged-in user and one receiver: start() reads the user from
 * preferences, builds the REST client and, when online, fetches the block list, and
 * loadChatMessages() shows the locally stored conversation and then listens on Firebase for both
 * directions of it until stop(). Messages are pushed to Firebase and also saved locally. The
 * shared mChatMessages list, with mMessageKeys mapping each shown message to its Firebase key,
 * lets clearMessages() hide them for this user. mBlockedUsers holds the block state that sending,
 * read-marking and the block checks consult. start() must run first, since it sets the fields the
 * rest use.
 */
package com.mellevia.appgelica.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatPresenter implements ChatContract.Presenter {

    private static final String TAG = "ChatPresenter";

    private FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Points at the top-level messages node; it is set in start(), so nothing that writes or
     * queries messages works before that call.
     */
    private DatabaseReference mMessagesRef;
    private Context mContext;
    private SharedPreferences sharedPreferences;
    private final ChatContract.View mChatView;
    /**
     * Remote (server) id of the logged-in user, copied from mUser in start(); it builds
     * conversation ids such as 5-9 and tells incoming from outgoing messages.
     */
    private long mIdSender;
    private UserL mUser;
    /**
     * Empty until the server answers, then replaced as a whole on each successful fetch and
     * changed one entry at a time by block and unblock responses.
     */
    private ArrayList<UserL> mBlockedUsers;
    /**
     * Every message currently shown, local and remote, in the order it was added; the view is
     * handed this same list each time.
     */
    private ArrayList<ChatMessage> mChatMessages;
    private UsersService mUsersService;
    /**
     * Firebase key of each shown message, which clearMessages() needs to write to that message's
     * node; local rows supply their stored firebase id, remote ones the snapshot key.
     */
    private Map<ChatMessage, String> mMessageKeys;
    /**
     * Both conversation queries registered by loadChatMessages(), kept so stop() can detach the
     * listener from them.
     */
    private List<Query> mQueries = new ArrayList<>();
    /**
     * The child listener shared by both queries; stop() removes it by this reference.
     */
    private ChildEventListener mChildEventListener;

    public ChatPresenter(@NonNull ChatContract.View view, Context context) {
        // it will throw a NullPointerException if view is null
        mChatView = Preconditions.checkNotNull(view, "mChatView cannot be null!");
        // Must be the hosting ChatActivity, because sendMessage() casts it to that type to hide
        // the keyboard.
        mContext = context;
    }

    @Override
    public void start() {

        // Get user from shared preferences
        sharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Defaults to 0 when no user id is stored.
        long userId = sharedPreferences.getLong("userId", 0);
        mUser = UserL.findById(UserL.class, userId);
        // Needs a stored user row for that id; mUser and mIdSender are read by nearly every other
        // method.
        mIdSender = mUser.getRemoteId();

        mMessagesRef = mDatabase.getReference("messages");
        // Created empty here so blockedUsersContains() and isUserBlocked() answer false before, or
        // without, the server reply.
        mBlockedUsers = new ArrayList<>();
        mChatMessages = new ArrayList<>();
        mMessageKeys = new HashMap<>();

        // Service API
        // http request/response logging; headers and bodies are not logged, they carry session data
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        mUsersService = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(ActivityUtils.API_URL)
                .build().create(UsersService.class);

        // Offline, the block list is not fetched and stays empty for this screen, so no receiver
        // counts as blocked.
        if (Utility.isInternetOn(mContext)) {
            // Send event
            DiscoverActivity.sendEvent(mContext, 21);
            loadBlockedUsers();
        }
    }

    @Override
    public void loadChatMessages(final long idReceiver) {

        Log.d(TAG, "called loadChatMessages for receiver " + idReceiver);
        Log.d(TAG, "mIdSender: " + mIdSender);

        // Switched off by the single-value listener below once the first remote query has
        // delivered its data.
        mChatView.setProgressBarStatus(true);

        // get local messages
        // SELECT *
        // FROM ChatMessage
        // WHERE  (id_sender = 'mIdSender' AND id_receiver = 'idReceiver')
        //    OR  (id_sender = 'idReceiver' AND id_receiver = 'mIdSender')
        // ORDER BY date DESC

        List<ChatMessage> localMessages = ChatMessage
                .find(ChatMessage.class, "(idsender = ? AND idreceiver = ?) " +
                        "OR (idsender = ? AND idreceiver = ?) " +
                        "ORDER BY date DESC", "" + mIdSender, "" + idReceiver, "" + idReceiver, "" + mIdSender);

        // Local rows come newest first; each available one is appended and the view is redrawn
        // with the growing list after every add, while rows hidden by an earlier clearMessages()
        // are skipped.
        if (localMessages != null && !localMessages.isEmpty()) {
            for (ChatMessage message : localMessages) {

                Log.d(TAG, "local message: " + message.toString());
                if (message.isAvailable()) {

                    if (!message.getHas_been_read()) {
                        // Marks only the in-memory copy as read.
                        message.setHas_been_read(true);
                    }
                    mChatMessages.add(message);
                    // Keeps the key so clearMessages() can reach the remote node of this local
                    // copy.
                    mMessageKeys.put(message, message.getFirebaseId());
                    mChatView.showChatMessages(mChatMessages);
                }
            }
        }

        // get updates from remote server, until stop()
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Called for each existing message of either conversation direction when the
                // listener is attached, and again for each message added later.
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                Log.d(TAG, "remote message: " + chatMessage.toString());
                Log.d(TAG, "mUser.getRemoteId(): " + mUser.getRemoteId());
                // Availability maps a user id string to a flag, so this reads the flag stored for
                // the logged-in user; for example {"5": false, "9": true} hides the message for
                // user 5 only.
                chatMessage.setAvailable(
                        chatMessage
                                .getAvailability()
                                .get("" + mUser.getRemoteId()));

                // if message has not been read and is sent to the logged in user
                if (!chatMessage.getHas_been_read() && !blockedUsersContains(idReceiver)) {
                    if (chatMessage.getId_receiver() == mIdSender)
                        mMessagesRef.child(dataSnapshot.getKey()).child("has_been_read").setValue(true);
                }

                // check that the current remote message is not identical with one that is already displayed
                boolean isTheSame = false;
                for (ChatMessage currentChatMessage : mChatMessages) {

                    // Messages sent from this device were saved locally and also come back from
                    // Firebase; matching sender, receiver, date and text keeps them from being
                    // shown twice.
                    if (currentChatMessage.getId_sender().equals(chatMessage.getId_sender()) &&
                            currentChatMessage.getId_receiver().equals(chatMessage.getId_receiver()) &&
                            currentChatMessage.getDate().equals(chatMessage.getDate()) &&
                            currentChatMessage.getMessage().equals(chatMessage.getMessage())) {

                        isTheSame = true;
                        break;
                    }
                }

                // Only new, available messages are appended, so local rows come first in the list,
                // followed by remote arrivals.
                if (chatMessage.isAvailable() && !isTheSame) {
                    mChatMessages.add(chatMessage);
                    mMessageKeys.put(chatMessage, dataSnapshot.getKey());
                    mChatView.showChatMessages(mChatMessages);
                }
            }

            // Edits, removals and moves on the server are not reflected in the shown list.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Fires once per query with its initial contents; whichever of the two answers first hides
        // the progress bar.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mChatView.setProgressBarStatus(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Conversation ids are built as sender-receiver, so for user 5 talking to 9 the queries
        // match 5-9 (sent) and 9-5 (received); one listener serves both and feeds the same list.
        Query query1 = mMessagesRef.orderByChild("id_conversation").equalTo(mIdSender + "-" + idReceiver);
        query1.addChildEventListener(childEventListener);
        query1.addListenerForSingleValueEvent(valueEventListener);

        Query query2 = mMessagesRef.orderByChild("id_conversation").equalTo(idReceiver + "-" + mIdSender);
        query2.addChildEventListener(childEventListener);
        query2.addListenerForSingleValueEvent(valueEventListener);

        // Stored so stop() can detach it from both queries.
        mChildEventListener = childEventListener;
        mQueries.add(query1);
        mQueries.add(query2);
    }

    @Override
    public void stop() {
        // Only the child listener needs removing, because the value listeners were single-event;
        // clearing the list lets a later loadChatMessages() register fresh queries.
        for (Query query : mQueries) {
            query.removeEventListener(mChildEventListener);
        }
        mQueries.clear();
    }

    @Override
    public void loadBlockedUsers() {
        // The network call runs on a new thread while the result and error callbacks run on the
        // main thread, so they can touch the view directly.
        mUsersService
                .getBlockedUsers(SessionUtils.getInstance().getHeaders(), mIdSender)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserL>>() {
                               @Override
                               public void accept(@NonNull List<UserL> userLs) throws Exception {
                                   // Replaces the list wholesale with a copy of the server result;
                                   // later block and unblock responses change this new list.
                                   mBlockedUsers = new ArrayList<>(userLs);
                                   for (UserL user : mBlockedUsers) {
                                       Log.d(TAG, "blocked user: " + user.toString());
                                   }

                                   mChatView.showBlockStatus();
                               }
                           },

                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // On failure the previous list, which is empty after start(),
                                // stays in use.
                                Log.d(TAG, "ERROR: " + throwable.getMessage());
                            }
                        });
    }

    @Override
    public ArrayList<UserL> getBlockedUsers() {
        // Returns the live list, not a copy.
        return mBlockedUsers;
    }

    @Override
    public void sendMessage(long receiverId, String message) {

        // A blocked receiver gets only a toast; nothing is stored or sent.
        if (!blockedUsersContains(receiverId)) {

            // Both participants start with the message visible; clearMessages() later flips only
            // the clearing user's entry.
            Map<String, Boolean> availability = new HashMap<>();
            availability.put("" + mIdSender, true);
            availability.put("" + receiverId, true);

            // create message to be sent
            final ChatMessage chatMessage = new ChatMessage(
                    mIdSender, receiverId, mIdSender + "-" + receiverId,
                    Utility.getDateTimeTimestamp(new Date()), message,
                    availability
            );

            // send message to remote server and save it locally
            if (Utility.isInternetOn(mContext)) {
                // Send event
                DiscoverActivity.sendEvent(mContext, 22);
            }
            // Offline, Firebase keeps the pushed message and sends it once the device is online.
            String key = mMessagesRef.push().getKey();
            // push() makes the key on the device, so it exists before any server round trip and
            // serves both as the remote node name and as the local row's firebase id.
            mMessagesRef.child(key).setValue(chatMessage);
            // Reads back this user's entry, true as set above, so the saved copy counts as
            // available.
            chatMessage.setAvailable(chatMessage.getAvailability().get("" + mUser.getRemoteId()));
            chatMessage.setFirebaseId(key);
            // The saved row is what loadChatMessages() later shows as a local message.
            chatMessage.save();

            // hide keyboard
            Utility.hideKeyboard((ChatActivity) mContext);

            // Records once that the user has sent a message; apply() writes in the background.
            if (!sharedPreferences.getBoolean("has_chatted", false)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("has_chatted", true);
                editor.apply();
            }

            Utility.showToast(mContext, mContext.getString(R.string.message_sent), Toast.LENGTH_LONG);
        } else {
            Utility.showToast(mContext, mContext.getString(R.string.message_blocked_restriction), Toast.LENGTH_LONG);
        }
    }

    /**
     * Compares the server id of each blocked user with the given id: a stored row keeps it as its
     * remote id, a user from the server as its id.
     */
    @Override
    public boolean blockedUsersContains(long receiverId) {

        // Nothing is blocked until the server list arrives.
        if (mBlockedUsers.isEmpty()) {
            return false;
        }

        boolean isBlocked = false;

        for (UserL blockedUser : mBlockedUsers) {
            // For example, a stored row with remote id 42 and a server user with remote id 0 and
            // id 42 both match receiver 42.
            if ((blockedUser.getRemoteId() != 0 ? blockedUser.getRemoteId() : blockedUser.getId()) == receiverId) {
                isBlocked = true;
                break;
            }
        }

        return isBlocked;
    }

    /**
     * The local list changes only once the server stored the change; the toast and icon state
     * update at once, and the icon goes back if the request fails.
     */
    @Override
    public void setUserBlockedStatus(final UserL userToBeBlocked, final boolean isUserBlocked) {

        if (isUserBlocked) {
            Log.d(TAG, "blocking user ...");
            Log.d(TAG, "user_id: " + mUser.getRemoteId());
            Log.d(TAG, "blocked_user_id: " + userToBeBlocked.getRemoteId());

            // Send event
            DiscoverActivity.sendEvent(mContext, 24);

            // Sends the remote ids of the logged-in user and of the target, with headers taken
            // from the current session.
            mUsersService.storeBlockedUser(
                    SessionUtils.getInstance().getHeaders(),
                    mUser.getRemoteId(),
                    userToBeBlocked.getRemoteId())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Appended only on a successful response; the icon was already
                            // switched further down.
                            if (response.isSuccessful()) mBlockedUsers.add(userToBeBlocked);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A failed request puts the icon back to unblocked.
                            mChatView.setBlockedIconsStatus(false);
                            Utility.showToast(mContext, mContext.getString(R.string.no_internet_warning), Toast.LENGTH_LONG);
                        }
                    });

        } else {
            Log.d(TAG, "unblocking user ...");
            Log.d(TAG, "user_id: " + mUser.getRemoteId());
            Log.d(TAG, "blocked_user_id: " + userToBeBlocked.getRemoteId());
            // unblock user
            mUsersService.deleteBlockedUser(
                    SessionUtils.getInstance().getHeaders(),
                    mUser.getRemoteId(),
                    userToBeBlocked.getRemoteId())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // An unsuccessful response leaves the list unchanged.
                            if (!response.isSuccessful()) return;
                            for (UserL user : mBlockedUsers) {
                                Log.d(TAG, "this user id: " + user.getId());
                                Log.d(TAG, "userToBe(Un)Blocked id: " + userToBeBlocked.getRemoteId());

                                // Uses the same remote-id-or-id rule as blockedUsersContains();
                                // breaking right after remove() ends the loop before its iterator
                                // is used again on the changed list.
                                if ((user.getRemoteId() != 0 ? user.getRemoteId() : user.getId()) == userToBeBlocked.getRemoteId()) {
                                    mBlockedUsers.remove(user);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A failed unblock restores the blocked icon.
                            mChatView.setBlockedIconsStatus(true);
                            Utility.showToast(mContext, mContext.getString(R.string.no_internet_warning), Toast.LENGTH_LONG);
                        }
                    });
        }

        // Runs before either request answers and shows the you_blocked or you_unblocked text, then
        // the user's name and a full stop.
        Utility.showToast(mContext, mContext.getString(isUserBlocked ? R.string.you_blocked : R.string.you_unblocked) + userToBeBlocked.getName() + ".", Toast.LENGTH_LONG);

        // The icon state is set at once; only onFailure reverts it.
        mChatView.setBlockedIconsStatus(isUserBlocked);
    }

    @Override
    public void deleteThread() {

        // Ask the user to confirm deleting the conversation
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.delete_conversation_confirmation)
                .setTitle(R.string.delete_conversation);

        // Deleting runs only on confirmation, and clearMessages() then leaves the screen.
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                clearMessages();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);

        android.app.AlertDialog dialog = builder.create();

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void clearMessages() {

        // For each shown message the partner is the sender when the logged-in user received it,
        // else the receiver, and a stored UserL row for that partner must exist, since get(0) on
        // an empty result throws. The message is then hidden for this user locally and on
        // Firebase, and the partner is dropped from the lists that DiscoverActivity keeps.
        for (ChatMessage message : mChatMessages) {

            Log.d(TAG, "chat message: " + message.toString());

            Log.d(TAG, "chat message ref: " + mMessageKeys.get(message));

            UserL chatUser = UserL
                    .find(UserL.class, "remote_id = ?", message.getId_receiver().equals(mUser.getRemoteId()) ? ("" + message.getId_sender()) : ("" + message.getId_receiver()))
                    .get(0);

            // Remove last message
            DiscoverActivity.sLastMessages.remove(chatUser.toString());

            // Remove chatUser from chat users (if required)
            for (UserL currUser : DiscoverActivity.sChatUsers) {
                // Compared by remote id; the break right after remove() keeps the loop from
                // touching the changed list.
                if (currUser.getRemoteId() == chatUser.getRemoteId()) {
                    DiscoverActivity.sChatUsers.remove(currUser);
                    break;
                }
            }

            // The row is kept but marked unavailable, so loadChatMessages() skips it from now on.
            message.setAvailable(false);
            message.save();

            // update remote
            mMessagesRef.child(mMessageKeys.get(message)).child("availability").child("" + mUser.getRemoteId()).setValue(false);
        }

        // Send event
        DiscoverActivity.sendEvent(mContext, 23);

        Utility.showToast(mContext, mContext.getString(R.string.conversation_cleared), Toast.LENGTH_LONG);

        // Return to the main activity
        mChatView.goToMainActivity();
    }

    @Override
    public boolean isUserBlocked(UserL userL) {
        boolean isUserBlocked = false;

        // Uses the same remote-id-or-id rule as blockedUsersContains(), matched here against the
        // given user's remote id; an empty list gives false.
        for (UserL blockedUser : mBlockedUsers) {

            Log.d(TAG, "[isUserBlocked()] user id: " + userL.getRemoteId());
            Log.d(TAG, "[isUserBlocked()] blockedUser id: " + blockedUser.getId());

            if ((blockedUser.getRemoteId() != 0 ? blockedUser.getRemoteId() : blockedUser.getId()) == userL.getRemoteId()) {
                isUserBlocked = true;
                break;
            }
        }
        return isUserBlocked;
    }
}
