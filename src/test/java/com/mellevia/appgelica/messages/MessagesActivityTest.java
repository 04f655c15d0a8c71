package com.mellevia.appgelica.messages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.users.UsersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    @Test
    public void listsTheConversationsAndGoesOnToThePeopleScreen() {
        long userId = TestApp.signedUp("messages-device", "Lia", 26, "female");
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        UserL diego = new UserL("Diego", 22, "male", "Brazil", null, null);
        // Remote id 4 matches the sender of the pushed message and its "4-" key.
        diego.setRemoteId(4);
        diego.save();
        Map<String, Boolean> availability = new HashMap<>();
        // Both people in the conversation are marked available.
        availability.put("4", true);
        availability.put("" + userId, true);
        // The message is pushed and the last messages loaded before the screen opens, so the list
        // must show one conversation.
        MainActivity.sMessagesRef.push().setValue(new ChatMessage(4, userId, "4-" + userId, 1000, "ola", availability));
        DiscoverActivity.loadLastMessages();

        // Opened "from" discover, yet the people screen must be started with "from" set to
        // "messages".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("from", "discover");
        final MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.messages_list);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.messages_btn_online_users).performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("messages", users.getStringExtra("from"));
    }
}
