package com.mellevia.appgelica.discover;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.database.DatabaseReference;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.messages.MessagesActivity;
import com.mellevia.appgelica.model.application.DatingDiscoverData;
import com.mellevia.appgelica.model.application.DiscoverData;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;
import com.mellevia.appgelica.users.UsersActivity;
import com.mellevia.appgelica.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private long userId;

    @Before
    public void signedUp() {
        userId = TestApp.signedUp("discover-device", "Iris", 25, "female");
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        MainActivity.sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private static List<Object> feed(DiscoverActivity activity) {
        // mDataSet is read directly to inspect the feed rows.
        return ((DiscoverNeoAdapter) ((RecyclerView) activity.findViewById(R.id.discover_list)).getAdapter()).mDataSet;
    }

    private static DiscoverActivity openWithFeed() {
        final DiscoverActivity activity = Robolectric.setupActivity(DiscoverActivity.class);
        // The feed loads asynchronously, so wait for a first row.
        TestApp.waitUntil(() -> !feed(activity).isEmpty());
        return activity;
    }

    @Test
    public void feedShowsOtherPeopleAndTheirAppsAndOpensThem() {
        DiscoverActivity activity = openWithFeed();
        for (Object row : feed(activity)) {
            DiscoverData data = (DiscoverData) row;
            // The feed never shows the signed-in user. Each user and app pair shown must exist as
            // a userApplications row on the backend.
            assertTrue(data.getUser().getRemoteId() != userId);
            assertNotNull(TestApp.backend().store().first("userApplications", "user_id", data.getUser().getRemoteId(),
                    "application_package", data.getApplication().getPackageName()));
        }
        // The welcome view is hidden once the feed has rows.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.discover_welcome).getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.discover_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.discover_n_user_name).performClick();
        assertEquals(UserProfileNeoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.discover_n_app_name).performClick();
        assertEquals(ApplicationOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersNarrowTheFeed() {
        DiscoverActivity activity = openWithFeed();
        activity.findViewById(R.id.discover_btn_filters).performClick();
        activity.findViewById(R.id.discover_filters_male).performClick();
        ((EditText) activity.findViewById(R.id.discover_filters_age_from)).setText("16");
        ((EditText) activity.findViewById(R.id.discover_filters_age_to)).setText("30");
        // A lower bound of 16 is refused with the must-be-over-18 toast. The bounds 20 to 30 that
        // follow are accepted.
        activity.findViewById(R.id.discover_filters_age_confirm).performClick();
        assertEquals(context.getString(R.string.must_be_over_18), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.discover_filters_age_from)).setText("20");
        activity.findViewById(R.id.discover_filters_age_confirm).performClick();
        // The feed is emptied first, so the wait below sees only rows loaded with the new filters.
        feed(activity).clear();
        activity.findViewById(R.id.discover_filters_btn_close).performClick();
        TestApp.waitUntil(() -> !feed(activity).isEmpty());

        for (Object row : feed(activity)) {
            UserL user = ((DiscoverData) row).getUser();
            assertEquals("male", user.getGender());
            // The bounds are inclusive: ages 20 and 30 both pass.
            assertTrue(user.getAge() >= 20 && user.getAge() <= 30);
        }
    }

    @Test
    public void datingFilterShowsTheMostUsedDatingApps() {
        DatingDiscoverData tinder = new DatingDiscoverData();
        DatingDiscoverData badoo = new DatingDiscoverData();
        // Users 3 and 7. The feed must hold both, with the most-used app first.
        tinder.setUsers(3);
        badoo.setUsers(7);
        tinder.save();
        badoo.save();
        // This preference switches the feed to dating app data.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("filterDiscoverDating", true).commit();

        DiscoverActivity activity = openWithFeed();
        assertEquals(2, feed(activity).size());
        assertEquals(Integer.valueOf(7), ((DatingDiscoverData) feed(activity).get(0)).getUsers());
    }

    @Test
    public void buttonsOpenPeopleAndMessagesFromDiscover() {
        DiscoverActivity activity = Robolectric.setupActivity(DiscoverActivity.class);
        activity.findViewById(R.id.discover_btn_online_users).performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), users.getComponent().getClassName());
        // Both screens get "discover" as their "from" extra.
        assertEquals("discover", users.getStringExtra("from"));
        activity.findViewById(R.id.discover_btn_chat).performClick();
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("discover", messages.getStringExtra("from"));
    }

    @Test
    public void conversationListKeepsEachPartnersNewestMessageShownToTheUser() {
        for (String[] partner : new String[][]{{"1", "Ana"}, {"2", "Bruno"}}) {
            UserL user = new UserL(partner[1], 30, "female", "Brazil", null, null);
            user.setRemoteId(Long.parseLong(partner[0]));
            user.save();
        }
        DatabaseReference messages = MainActivity.sMessagesRef;
        // Ana: her "hello" at 3000 is newer than the user's message at 1000.
        send(messages, userId, 1, 1000, "hi Ana", true);
        send(messages, 1, userId, 3000, "hello", true);
        // Bruno: "cleared one" at 4000 is newer but hidden from the sender, so "hey Bruno" at 2000
        // is kept.
        send(messages, userId, 2, 2000, "hey Bruno", true);
        send(messages, userId, 2, 4000, "cleared one", false);
        // Between users 3 and 4 only; it must not produce a conversation.
        send(messages, 3, 4, 5000, "not mine", true);

        DiscoverActivity.loadLastMessages();
        // Both the sent and the received queries must finish before the two partners are read.
        TestApp.waitUntil(() -> DiscoverActivity.sSenderMessagesLoaded && DiscoverActivity.sReceiverMessagesLoaded
                && DiscoverActivity.sChatUsers.size() == 2);

        Map<Long, String> newest = new HashMap<>();
        for (UserL partner : DiscoverActivity.sChatUsers) {
            // sLastMessages is keyed by the partner's toString().
            newest.put(partner.getRemoteId(), DiscoverActivity.sLastMessages.get(partner.toString()).getMessage());
        }
        assertEquals("hello", newest.get(1L));
        assertEquals("hey Bruno", newest.get(2L));
        assertFalse(newest.containsKey(3L));
    }

    /**
     * The receiver always sees the message; only the sender's flag varies. The conversation key is
     * "from-to".
     */
    private static void send(DatabaseReference messages, long from, long to, long date, String text, boolean availableToSender) {
        Map<String, Boolean> availability = new HashMap<>();
        availability.put("" + from, availableToSender);
        availability.put("" + to, true);
        messages.push().setValue(new ChatMessage(from, to, from + "-" + to, date, text, availability));
    }

    @Test
    public void usageOfTheDayGoesToTheBackendWithTheUsersNewApp() {
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // 1,200,000 ms in the foreground, stored as a duration of 1200 (1,200,000 / 1000).
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.happn.app").setFirstTimeStamp(now - 60000).setLastTimeStamp(now)
                .setLastTimeUsed(now).setTotalTimeInForeground(1200000).build());
        // Reset because it is static and an earlier test may have set it.
        MainActivity.sCheckedApps = false;

        Robolectric.setupActivity(DiscoverActivity.class);
        // Today's date string from Utility, matched against the usage row's "day".
        final String today = Utility.dateToDbString(Utility.now());
        TestApp.waitUntil(() -> TestApp.backend().store().first("usages", "device_id", "discover-device",
                "application_package", "com.happn.app", "day", today) != null
                && TestApp.backend().store().first("userApplications", "user_id", userId, "application_package", "com.happn.app") != null);

        assertEquals(1200, TestApp.backend().store().first("usages", "device_id", "discover-device", "application_package", "com.happn.app").num("duration"));
        // The new app must be linked to the user with group_id 2, and only one local Usage row is
        // kept for it.
        assertEquals(2, TestApp.backend().store().first("userApplications", "user_id", userId, "application_package", "com.happn.app").num("group_id"));
        assertEquals(1, Usage.find(Usage.class, "application_package = ?", "com.happn.app").size());
    }

    @Test
    public void adRowsShowTheirAssets() {
        DiscoverNeoAdapter adapter = new DiscoverNeoAdapter(context, new java.util.ArrayList<>());
        FrameLayout parent = new FrameLayout(context);
        // View types 1 and 2 build the app-install and content ad views. Each needs its asset
        // views set.
        NativeAppInstallAdView install = (NativeAppInstallAdView) adapter.onCreateViewHolder(parent, 1).itemView;
        NativeContentAdView content = (NativeContentAdView) adapter.onCreateViewHolder(parent, 2).itemView;
        assertNotNull(install.getHeadlineView());
        assertNotNull(install.getCallToActionView());
        assertNotNull(install.getIconView());
        assertNotNull(content.getBodyView());
        assertNotNull(content.getLogoView());
    }
}
