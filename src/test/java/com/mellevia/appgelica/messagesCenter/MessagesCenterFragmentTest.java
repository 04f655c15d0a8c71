package com.mellevia.appgelica.messagesCenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesCenterFragmentTest {

    private long userId;
    private UserL carla;

    /**
     * Builds an unsaved user with the given remote id.
     */
    private static UserL user(String name, long remoteId) {
        UserL user = new UserL(name, 30, "female", "Brazil", null, null);
        user.setRemoteId(remoteId);
        return user;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.message_center_name)).getText().toString();
    }

    /** Opens the Messages tab of a user who wrote with Carla. */
    private MainActivity messagesTab() {
        // Carla is saved with remote id 3 and the two messages go one each way at times 1000 and
        // 2000. Both belong to one conversation, so the tab shows one row.
        userId = TestApp.signedUp("center-device", "Gil", 31, "male");
        carla = new UserL("Carla", 31, "female", "Brazil", null, null);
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
        return activity;
    }

    @Test
    public void showsPeopleAroundAndTheNewestMessageOfEachConversation() {
        MainActivity activity = messagesTab();
        final MessagesCenterFragment center = (MessagesCenterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessagesCenterFragment.class.getSimpleName());
        final RecyclerView conversations = (RecyclerView) center.getView().findViewById(R.id.message_center_conversations);
        final ViewGroup people = (ViewGroup) center.getView().findViewById(R.id.message_center_nearby_users);
        TestApp.waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1
                && people.getChildCount() > 0);

        // Once both lists have loaded, the progress views and the no-people label must be GONE.
        for (int hidden : new int[]{R.id.message_center_messages_progress, R.id.message_center_people_progress, R.id.message_center_no_people_label}) {
            assertEquals(View.GONE, center.getView().findViewById(hidden).getVisibility());
        }
        conversations.measure(0, 0);
        conversations.layout(0, 0, 1000, 1000);
        // Only the newer of the two messages, "second", is shown for the conversation.
        assertEquals("second", ((TextView) conversations.getChildAt(0).findViewById(R.id.message_center_reply)).getText().toString());
        conversations.getChildAt(0).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // At most 12 nearby people are shown.
        assertTrue(people.getChildCount() <= 12);
        for (int i = 0; i < people.getChildCount(); i++) {
            people.getChildAt(i).performClick();
            UserL shown = shadowOf(activity).getNextStartedActivity().getParcelableExtra("user");
            // The signed-in user must never be among the nearby people.
            assertNotEquals(userId, shown.getRemoteId());
        }
    }

    @Test
    public void conversationsAreNewestFirstAndARecycledRowShowsOnlyItsPartner() {
        MainActivity activity = messagesTab();
        final RecyclerView conversations = (RecyclerView) activity.findViewById(R.id.message_center_conversations);
        TestApp.waitUntil(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        UserL diego = user("Diego", 4);
        UserL elisa = user("Elisa", 5);
        UserL felipe = user("Felipe", 6);
        // Diego gets no last message, so with Elisa at 3000, Carla at 2000 and Felipe at 500 the
        // order is Elisa, Carla, Felipe and then Diego.
        DiscoverActivity.sChatUsers.addAll(Arrays.asList(diego, elisa, felipe));
        Map<String, Boolean> availability = new HashMap<>();
        // sLastMessages is keyed by the user's toString().
        DiscoverActivity.sLastMessages.put(elisa.toString(), new ChatMessage(5, userId, "5-" + userId, 3000, "newest", availability));
        DiscoverActivity.sLastMessages.put(felipe.toString(), new ChatMessage(6, userId, "6-" + userId, 500, "oldest", availability));
        MessagesCenterFragment.sPresenter.loadLastMessages();
        TestApp.waitUntil(() -> conversations.getAdapter().getItemCount() == 4);
        conversations.measure(0, 0);
        conversations.layout(0, 0, 1000, 2000);
        assertEquals(Arrays.asList("Elisa", "Carla", "Felipe", "Diego"),
                Arrays.asList(name(conversations, 0), name(conversations, 1), name(conversations, 2), name(conversations, 3)));

        // Built directly with Carla, who has a message, and Diego, who has none, so a single
        // holder can be bound to both in turn.
        MessageCenterAdapter adapter = new MessageCenterAdapter(activity, new ArrayList<>(Arrays.asList(carla, diego)),
                DiscoverActivity.sLastMessages, (partner, view) -> { });
        MessageCenterAdapter.ViewHolder row = adapter.onCreateViewHolder(conversations, 0);
        // Binding Carla first and then Diego on the same holder must leave only Diego's name and
        // no click listener from Carla's binding.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Diego", ((TextView) row.itemView.findViewById(R.id.message_center_name)).getText().toString());
        assertFalse(row.itemView.hasOnClickListeners());
    }
}
