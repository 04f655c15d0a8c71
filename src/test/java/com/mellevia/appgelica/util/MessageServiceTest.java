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

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private long userId;

    private void push(long from, String text, boolean read) {
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("" + from, true);
        availability.put("" + userId, true);
        ChatMessage message = new ChatMessage(from, userId, from + "-" + userId, System.currentTimeMillis(), text, availability);
        message.setHas_been_read(read);
        MainActivity.sMessagesRef.push().setValue(message);
    }

    private ShadowNotificationManager listening(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        userId = TestApp.signedUp("notify-device-" + allowed, "Teo", 29, "male");
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("allow_notifications", allowed).commit();
        MainActivity.sSharedPreferences = prefs;
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        MainActivity.sUsersService = RetrofitClient.getInstance().create(UsersService.class);
        Robolectric.buildIntentService(MessageService.class).create().get().onHandleIntent(new Intent());
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void newUnreadMessageIsNotifiedAndOpensTheChat() throws Exception {
        ShadowNotificationManager notifications = listening(true);
        push(5, "ja leu", true);
        push(5, "tudo bem?", false);
        TestApp.waitUntil(() -> notifications.size() == 1);

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Elisa", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tudo bem?", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ChatActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }

    @Test
    public void nothingIsNotifiedWithNotificationsOff() {
        ShadowNotificationManager notifications = listening(false);
        push(5, "oi", false);
        TestApp.settle(1500);
        assertEquals(0, notifications.size());
    }
}
