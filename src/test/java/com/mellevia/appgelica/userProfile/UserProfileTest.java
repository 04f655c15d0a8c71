package com.mellevia.appgelica.userProfile;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.application.UserApplicationsService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.profile.ProfileActivity;
import com.mellevia.appgelica.splash.SplashActivity;
import com.mellevia.appgelica.util.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs up a new user and sets the static MainActivity fields that these screens are
 * started alongside.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private long userId;

    @Before
    public void userWhoUsesALabel() {
        userId = TestApp.signedUp("user-profile-device", "Rosa", 34, "female");
        // Started without a "user" extra, the screen shows the user held in these statics as the
        // own profile.
        MainActivity.sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Looked up by remote_id, the id the sign-up returned. get(0) throws if the sign-up left
        // no local row.
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        Store.Row link = new Store.Row();
        link.put("user_id", userId);
        link.put("label_id", 3L);
        link.put("shared", 0L);
        TestApp.backend().store().insert("userLabels", link);
    }

    /**
     * Another user, passed as the "user" extra to open someone else's profile. Both local and
     * remote id are 2.
     */
    private static UserL bruno() {
        UserL bruno = new UserL("Bruno", 29, "male", "Brazil", null, null);
        bruno.setId(2L);
        bruno.setRemoteId(2);
        return bruno;
    }

    @Test
    public void ownProfileShowsTheUserTheirInterestsAndEditing() {
        final UserProfileActivity profile = Robolectric.setupActivity(UserProfileActivity.class);
        final ViewGroup interests = (ViewGroup) profile.findViewById(R.id.user_profile_interests);
        // Interests load asynchronously, so this waits for the one label from setup before
        // asserting.
        TestApp.waitUntil(() -> interests.getChildCount() == 1);

        assertEquals("Rosa", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        // On the own profile, chat is hidden while tabs and edit are shown.
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_chat).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_tab_layout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_edit).getVisibility());
        profile.findViewById(R.id.user_profile_edit).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownProfilesTrendsTabListsTheUsersFunApps() {
        // The app row and the user's link to it exist before the usage stats, so the trends tab
        // has this one app to list.
        new Application("com.spotify.music", "Spotify", "Spotify", 5L, null, null, 4L, "1+").save();
        new UserApplication(userId, "com.spotify.music", 1L).save();
        long now = System.currentTimeMillis();
        // Reports 900000 ms (15 min) in the foreground for the same package, last used now.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.spotify.music").setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).setTotalTimeInForeground(900000).build());
        UserProfileActivity profile = Robolectric.setupActivity(UserProfileActivity.class);
        ((TabLayout) profile.findViewById(R.id.user_profile_tab_layout)).getTabAt(1).select();

        // Selecting tab index 1 shows the trends layout.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_trends_layout).getVisibility());
        final RecyclerView trends = (RecyclerView) profile.findViewById(R.id.trends_recycler_view);
        // The trends list fills asynchronously.
        TestApp.waitUntil(() -> trends.getAdapter().getItemCount() == 1);
    }

    @Test
    public void ownProfileAsksAboutEachNewAppInTurn() {
        TestApp.usedToday("com.netflix.mediaclient", "com.google.android.apps.docs", "com.instagram.android");
        // With sCheckedApps reset and a real service set, the new-app check runs on this start.
        // Three apps used today mean three popups, answered one after another.
        MainActivity.sCheckedApps = false;
        MainActivity.sUserApplicationService = RetrofitClient.getInstance().create(UserApplicationsService.class);
        Robolectric.setupActivity(UserProfileActivity.class);
        TestApp.answerNewAppPopups(3);
    }

    @Test
    public void otherUsersProfileOffersTheChatOrTheAgeGateWithoutAProfile() {
        // The "user" extra makes the screen show Bruno instead of the signed-up user, without tabs
        // or edit.
        Intent intent = new Intent(context, UserProfileActivity.class).putExtra("user", bruno());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("Bruno", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_tab_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_edit).getVisibility());
        profile.findViewById(R.id.user_profile_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // With no signed-up user, chat opens a dialog instead. Its positive button leads to
        // SplashActivity with "showAgeGate" set.
        MainActivity.sUser = null;
        profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        profile.findViewById(R.id.user_profile_chat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the navigation that follows the click run before the started activity is read.
        TestApp.settle(200);
        Intent ageGate = shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), ageGate.getComponent().getClassName());
        assertTrue(ageGate.getBooleanExtra("showAgeGate", false));
    }

    @Test
    public void backFromAnotherProfileTheNewScreenShowsItsOwnUserAgain() {
        UserL ana = new UserL("Ana", 24, "female", "Brazil", null, null);
        ana.setRemoteId(1);
        // Two profile screens live at once. Opening Ana's while Bruno's is paused must not change
        // what Bruno's shows or whom it chats with after resuming.
        ActivityController<UserProfileNeoActivity> first = Robolectric.buildActivity(UserProfileNeoActivity.class,
                new Intent(context, UserProfileNeoActivity.class).putExtra("user", bruno())).setup();
        first.pause();
        Robolectric.buildActivity(UserProfileNeoActivity.class, new Intent(context, UserProfileNeoActivity.class).putExtra("user", ana)).setup();
        first.resume();
        assertEquals("Bruno", ((TextView) first.get().findViewById(R.id.user_profile_name)).getText().toString());
        first.get().findViewById(R.id.user_profile_chat).performClick();
        // The chat intent carries the shown user as "receiver".
        assertEquals("Bruno", ((UserL) shadowOf(first.get()).getNextStartedActivity().getParcelableExtra("receiver")).getName());
    }

    @Test
    public void newProfileScreenShowsInfoAndFavouriteAppsAndOpensTheChat() {
        Intent intent = new Intent(context, UserProfileNeoActivity.class).putExtra("user", bruno());
        UserProfileNeoActivity profile = Robolectric.buildActivity(UserProfileNeoActivity.class, intent).setup().get();
        assertEquals("Bruno", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals(context.getString(R.string.male), ((TextView) profile.findViewById(R.id.user_profile_gender)).getText().toString());

        // Viewing another user hides both edit and settings.
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_edit).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_settings).getVisibility());

        final View favAppsTab = profile.findViewById(R.id.user_profile_fav_apps);
        final View favAppsLabel = profile.findViewById(R.id.user_profile_fav_apps_tv);
        // The label's visibility follows the tab's enabled state. It is checked before and after
        // the tab becomes enabled, whichever it is at first.
        assertEquals(favAppsTab.isEnabled() ? View.VISIBLE : View.GONE, favAppsLabel.getVisibility());
        TestApp.waitUntil(favAppsTab::isEnabled);
        assertEquals(View.VISIBLE, favAppsLabel.getVisibility());
        favAppsTab.performClick();
        final ViewGroup favApps = (ViewGroup) profile.findViewById(R.id.user_profile_fav_apps_layout);
        // Bruno is expected to have two favourite apps once they load.
        TestApp.waitUntil(() -> favApps.getChildCount() == 2);

        profile.findViewById(R.id.user_profile_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
