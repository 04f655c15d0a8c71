package com.mellevia.appgelica.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private long userId;
    private UserL partner;

    @Before
    public void userWithAPartner() {
        userId = TestApp.signedUp("chat-device", "Caio", 27, "male");
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Sending is refused without a profile photo (see sendingNeedsAProfilePhoto), so the
        // default here is true.
        prefs.edit().putBoolean("hasPhoto", true).commit();
        // sUser and sSharedPreferences are static on MainActivity, so each test sets them itself.
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        MainActivity.sSharedPreferences = prefs;
        partner = new UserL("Ana", 24, "female", "Brazil", null, null);
        // The partner's server id is 1. The "1" availability keys and the "1-<userId>"
        // conversation keys below refer to it.
        partner.setRemoteId(1);
        partner.save();
    }

    private ChatActivity openChat() {
        Intent intent = new Intent(context, ChatActivity.class).putExtra("receiver", partner);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The message with this text in the Firebase stand-in, or null. */
    private static ChatMessage remoteMessage(String text) {
        // One-element arrays let the listener callbacks hand results back to this method.
        final ChatMessage[] found = {null};
        final boolean[] done = {false};
        Query query = MainActivity.sMessagesRef.orderByChild("message").equalTo(text);
        query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                found[0] = snapshot.getValue(ChatMessage.class);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // done is set by a single-value read of the same query, and found is returned only after
        // it.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestApp.waitUntil(() -> done[0]);
        // Null when no message has this text.
        return found[0];
    }

    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void sentMessageGoesToFirebaseAndAReplyShowsReadInTheChat() {
        ChatActivity chat = openChat();
        send(chat, "oi Ana");
        assertEquals(context.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        ChatMessage sent = remoteMessage("oi Ana");
        assertEquals(Long.valueOf(userId), sent.getId_sender());
        assertEquals(Long.valueOf(1), sent.getId_receiver());
        assertEquals(1, ChatMessage.find(ChatMessage.class, "message = ?", "oi Ana").size());

        final ChatActivity again = openChat();
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("1", true);
        availability.put("" + userId, true);
        // A reply from id 1 to the user, visible to both, arriving while the second chat is open.
        MainActivity.sMessagesRef.push().setValue(new ChatMessage(1, userId, "1-" + userId, System.currentTimeMillis(), "oi Caio", availability));
        final RecyclerView list = (RecyclerView) again.findViewById(R.id.chat_list);
        // Two rows: the sent message and the reply.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The open chat must mark the incoming reply as read on the remote copy.
        TestApp.waitUntil(() -> remoteMessage("oi Caio").getHas_been_read());
        String token = prefs.getString("token", null);
        // No log line may contain the session token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void offlineTheMessageIsKeptAndPushed() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline. The message must still be
        // stored locally and reach the messages reference.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(openChat(), "sem rede");
        assertEquals(1, ChatMessage.find(ChatMessage.class, "message = ?", "sem rede").size());
        assertEquals(Long.valueOf(1), remoteMessage("sem rede").getId_receiver());
    }

    @Test
    public void aClosedChatLeavesNewMessagesUnread() {
        // The short settle lets the chat start before it is paused, stopped and destroyed.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("receiver", partner)).setup();
        TestApp.settle(300);
        chat.pause().stop().destroy();
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("1", true);
        availability.put("" + userId, true);
        MainActivity.sMessagesRef.push().setValue(new ChatMessage(1, userId, "1-" + userId, System.currentTimeMillis(), "ainda ai?", availability));
        TestApp.settle(500);
        // Once the chat is destroyed, a message arriving afterwards must stay unread.
        assertFalse(remoteMessage("ainda ai?").getHas_been_read());
    }

    @Test
    public void sendingNeedsAProfilePhoto() {
        // commit() writes synchronously, so the chat opened next reads false.
        prefs.edit().putBoolean("hasPhoto", false).commit();
        ChatActivity chat = openChat();
        send(chat, "sem foto");
        assertEquals(context.getString(R.string.put_a_photo_to_see_photos), ShadowToast.getTextOfLatestToast());
        // A refused message is never pushed, so the lookup finds nothing.
        assertNull(remoteMessage("sem foto"));
    }

    /** Ana (server id 1, a stored row with a local id of its own) wrote; her conversation is opened from the Messages tab. */
    @Test
    public void fromTheConversationRowBlockAndUnblockTheServerIdAndThePictureOpensTheProfile() {
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("1", true);
        availability.put("" + userId, true);
        MainActivity.sMessagesRef.push().setValue(new ChatMessage(1, userId, "1-" + userId, 1000, "oi Caio", availability));
        // The bottom bar's third child opens the Messages tab.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        TestApp.settle(300);
        final RecyclerView conversations = (RecyclerView) main.findViewById(R.id.message_center_conversations);
        TestApp.waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        conversations.measure(0, 0);
        conversations.layout(0, 0, 1000, 1000);
        conversations.getChildAt(0).performClick();
        // The intent started by the conversation row feeds a new ChatActivity, so the chat gets
        // exactly the extras that row put.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.settle(500);

        shadowOf(chat).clickMenuItem(R.id.action_block);
        // Block and unblock are checked on the backend row for Ana's server id 1, not her local
        // row id.
        TestApp.waitUntil(() -> TestApp.backend().store().first("blockedUsers", "user_id", userId, "blocked_user_id", 1) != null);
        shadowOf(chat).clickMenuItem(R.id.action_unblock);
        TestApp.waitUntil(() -> TestApp.backend().store().first("blockedUsers", "user_id", userId, "blocked_user_id", 1) == null);

        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_list);
        // One row: Ana's message.
        TestApp.waitUntil(() -> messages.getAdapter().getItemCount() == 1);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 1000);
        messages.getChildAt(0).findViewById(R.id.message_row_other_picture).performClick();
        assertEquals(UserProfileNeoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheConversationHidesItForThisUserOnly() {
        ChatActivity chat = openChat();
        // The message is sent from the first chat. Deletion is done from the last one opened, when
        // the message is already stored.
        send(chat, "apagar");
        openChat();
        chat = openChat();
        TestApp.settle(500);
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing turns off only this user's availability flag. The partner's flag stays true,
        // and the local copy is marked unavailable.
        TestApp.waitUntil(() -> !remoteMessage("apagar").getAvailability().get("" + userId));
        assertTrue(remoteMessage("apagar").getAvailability().get("1"));
        assertFalse(ChatMessage.find(ChatMessage.class, "message = ?", "apagar").get(0).isAvailable());
    }
}
