package com.mellevia.appgelica.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages are written to MainActivity.sMessagesRef and picked up by the service's listener
 * asynchronously, so tests wait or settle before asserting.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private long userId;
    private MessageService service;

    /**
     * Writes a message from `from` to the signed-up user under a new push key, with both marked
     * available. The chat id is "from-userId", e.g. "5-42". Returns the key so a test can change
     * the message later.
     */
    private String push(long from, String text, boolean read) {
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("" + from, true);
        availability.put("" + userId, true);
        ChatMessage message = new ChatMessage(from, userId, from + "-" + userId, System.currentTimeMillis(), text, availability);
        message.setHas_been_read(read);
        String key = MainActivity.sMessagesRef.push().getKey();
        MainActivity.sMessagesRef.child(key).setValue(message);
        return key;
    }

    /**
     * Signs up a user with a device name that includes the flag, and sets the notification
     * preference before the service starts.
     */
    private ShadowNotificationManager listening(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        userId = TestApp.signedUp("notify-device-" + allowed, "Teo", 29, "male");
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // commit writes the value before the service starts.
        prefs.edit().putBoolean("allow_notifications", allowed).commit();
        MainActivity.sSharedPreferences = prefs;
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        MainActivity.sUsersService = RetrofitClient.getInstance().create(UsersService.class);
        MainActivity.sBlockedUsersIds = new ArrayList<>();
        start();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void start() {
        // onHandleIntent is called directly, so the listener is registered before any message is
        // pushed.
        service = Robolectric.buildIntentService(MessageService.class).create().get();
        service.onHandleIntent(new Intent());
    }

    @Test
    public void newUnreadMessageIsNotifiedAndOpensTheChatWithItsSender() throws Exception {
        final ShadowNotificationManager notifications = listening(true);
        // The read message must not notify, only the unread one, so exactly one notification is
        // expected.
        push(5, "ja leu", true);
        push(5, "tudo bem?", false);
        TestApp.waitUntil(() -> notifications.size() == 1);

        Notification notification = notifications.getAllNotifications().get(0);
        // Senders 5 and 6 are expected to be named Elisa and Felipe.
        assertEquals("Elisa", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tudo bem?", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The last intent of the back stack is the one that opens the chat.
        assertEquals(ChatActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());

        push(6, "e ai?", false);
        // A message from another sender should come to show in the first notification.
        TestApp.waitUntil(() -> "Felipe".equals(notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        stack = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntents();
        assertEquals("Felipe", ((UserL) stack[stack.length - 1].getParcelableExtra("receiver")).getName());
    }

    @Test
    public void nothingIsNotifiedWithNotificationsOff() {
        ShadowNotificationManager notifications = listening(false);
        push(5, "oi", false);
        String key = push(5, "viu?", false);
        TestApp.settle(500);
        // Marking a delivered message read must not notify either.
        MainActivity.sMessagesRef.child(key).child("has_been_read").setValue(true);
        TestApp.settle(1000);
        assertEquals(0, notifications.size());
    }

    @Test
    public void nothingIsNotifiedFromABlockedSender() {
        ShadowNotificationManager notifications = listening(true);
        // Replaced after the service started, so the sender check must read the list when the
        // message arrives.
        MainActivity.sBlockedUsersIds = Collections.singletonList(5L);
        push(5, "oi de novo", false);
        TestApp.settle(1500);
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewStartReplacesTheListener() {
        listening(true);
        MessageService first = service;
        start();
        push(5, "so uma vez", false);
        TestApp.waitUntil(() -> service.mMessagesThisUserHasReceived.size() == 1);
        assertEquals(0, first.mMessagesThisUserHasReceived.size());
    }
}
