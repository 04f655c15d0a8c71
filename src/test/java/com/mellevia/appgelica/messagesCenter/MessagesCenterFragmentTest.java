package com.mellevia.appgelica.messagesCenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesCenterFragmentTest {

    @Test
    public void showsPeopleAroundAndTheNewestMessageOfEachConversation() {
        long userId = TestApp.signedUp("center-device", "Gil", 31, "male");
        UserL carla = new UserL("Carla", 31, "female", "Brazil", null, null);
        carla.setRemoteId(3);
        carla.save();
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("3", true);
        availability.put("" + userId, true);
        MainActivity.sMessagesRef.push().setValue(new ChatMessage(3, userId, "3-" + userId, 1000, "first", availability));
        MainActivity.sMessagesRef.push().setValue(new ChatMessage(userId, 3, userId + "-3", 2000, "second", availability));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        TestApp.settle(300);
        final MessagesCenterFragment center = (MessagesCenterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessagesCenterFragment.class.getSimpleName());
        final RecyclerView conversations = (RecyclerView) center.getView().findViewById(R.id.message_center_conversations);
        final ViewGroup people = (ViewGroup) center.getView().findViewById(R.id.message_center_nearby_users);
        TestApp.waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1
                && people.getChildCount() > 0);

        for (int hidden : new int[]{R.id.message_center_messages_progress, R.id.message_center_people_progress, R.id.message_center_no_people_label}) {
            assertEquals(View.GONE, center.getView().findViewById(hidden).getVisibility());
        }
        conversations.measure(0, 0);
        conversations.layout(0, 0, 1000, 1000);
        assertEquals("second", ((TextView) conversations.getChildAt(0).findViewById(R.id.message_center_reply)).getText().toString());
        conversations.getChildAt(0).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(people.getChildCount() <= 12);
        for (int i = 0; i < people.getChildCount(); i++) {
            people.getChildAt(i).performClick();
            UserL shown = shadowOf(activity).getNextStartedActivity().getParcelableExtra("user");
            assertNotEquals(userId, shown.getRemoteId());
        }
    }
}
