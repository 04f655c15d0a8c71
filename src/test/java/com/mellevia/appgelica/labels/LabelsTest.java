package com.mellevia.appgelica.labels;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.labelOverview.LabelOverviewActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.model.label.LabelsService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userApps.UserAppsActivity;
import com.mellevia.appgelica.userProfile.UserProfileActivity;
import com.mellevia.appgelica.util.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests for the labels tab and the label overview, run as a user whose "language" preference is
 * "br".
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private long userId;

    @Before
    public void portugueseSpeakingUser() {
        userId = TestApp.signedUp("labels-device", "Bia", 22, "female");
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("language", "br").commit();
        // The static interests list and labels service are reset, so no test sees the state of
        // another.
        MainActivity.sInterests = new ArrayList<>();
        MainActivity.sLabelsService = RetrofitClient.getInstance().create(LabelsService.class);
    }

    /**
     * Stores one qualification: the user gave the app this quality for this label.
     */
    private static void qualify(long user, String app, long quality, long label) {
        Store.Row q = new Store.Row();
        q.put("user_id", user);
        q.put("application_package", app);
        q.put("quality_id", quality);
        q.put("label_id", label);
        TestApp.backend().store().insert("qualifications", q);
    }

    /**
     * Stores a label with language_id 1 and returns the id the store gave it.
     */
    private static long newLabel(String name) {
        Store.Row label = new Store.Row();
        label.put("name", name);
        label.put("language_id", 1L);
        return TestApp.backend().store().insert("labels", label).id();
    }

    @Test
    public void tabListsTheLabelsGivenFourTimesOrMoreAndOpensOne() {
        // Three qualifications keep "Raro" under the four-or-more count in the test name, yet
        // sInterestsMap must still record its count of 3.
        long rareId = newLabel("Raro");
        for (int user = 1; user <= 3; user++) {
            qualify(user, "com.whatsapp", 2, rareId);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        TestApp.settle(300);
        final LabelsFragment labels = (LabelsFragment) activity.getSupportFragmentManager().findFragmentByTag(LabelsFragment.class.getSimpleName());
        final RecyclerView list = (RecyclerView) labels.getView().findViewById(R.id.labels_interests_list);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(3), MainActivity.sInterestsMap.get((int) rareId).getQualifications());
        // The RecyclerView has no child rows until it is measured and laid out, so getChildAt(0)
        // would be null without this.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.label_link).performClick();
        assertEquals(LabelOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(0).performClick();
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // After going to tab 0 and back, the labels tab must not show its progress view again.
        TestApp.settle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.labels_interests_progress).getVisibility());
    }

    /**
     * Starts the overview for a label id without waiting for it to load.
     */
    private LabelOverviewActivity openOverview(long labelId) {
        LabelQ label = new LabelQ((int) labelId, 1, 1, "Rótulo", null, null, 4);
        Intent intent = new Intent(context, LabelOverviewActivity.class).putExtra("label", label);
        return Robolectric.buildActivity(LabelOverviewActivity.class, intent).setup().get();
    }

    /**
     * Waits until at least one of the three rating lists has rows.
     */
    private LabelOverviewActivity overviewOf(long labelId) {
        final LabelOverviewActivity overview = openOverview(labelId);
        TestApp.waitUntil(() -> rows(overview, R.id.label_overview_apps_list_awesome) + rows(overview, R.id.label_overview_apps_list_ok)
                + rows(overview, R.id.label_overview_apps_list_bad) > 0);
        return overview;
    }

    /**
     * Only a visible list with an adapter counts, so a hidden or unloaded list gives 0.
     */
    private static int rows(LabelOverviewActivity overview, int list) {
        RecyclerView view = (RecyclerView) overview.findViewById(list);
        return view.getVisibility() == android.view.View.VISIBLE && view.getAdapter() != null ? view.getAdapter().getItemCount() : 0;
    }

    /**
     * Lays the list out so its first row exists, then taps it.
     */
    private static void tapFirstRow(LabelOverviewActivity overview, int list) {
        RecyclerView view = (RecyclerView) overview.findViewById(list);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        view.getChildAt(0).performClick();
    }

    @Test
    public void overviewSplitsTheAppsByTheirRatingAndOpensThem() {
        long label = newLabel("Bom");
        // Users 1 to 5 give three apps their ratings: tinder gets 3 and 2, badoo gets 2, happn
        // gets 1 twice. Each app must land in exactly one list, one row per list.
        qualify(1, "com.tinder", 3, label);
        qualify(5, "com.tinder", 2, label);
        qualify(2, "com.badoo.mobile", 2, label);
        qualify(3, "com.happn.app", 1, label);
        qualify(4, "com.happn.app", 1, label);
        final LabelOverviewActivity overview = overviewOf(label);

        assertEquals(1, rows(overview, R.id.label_overview_apps_list_awesome));
        assertEquals(1, rows(overview, R.id.label_overview_apps_list_ok));
        assertEquals(1, rows(overview, R.id.label_overview_apps_list_bad));
        tapFirstRow(overview, R.id.label_overview_apps_list_bad);
        assertEquals(ApplicationOverviewActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        overview.findViewById(R.id.label_overview_btn_people).performClick();
        // Each of users 1 to 5 rated once, so the people list must show 5 rows.
        TestApp.waitUntil(() -> rows(overview, R.id.label_overview_people_list) == 5);
        tapFirstRow(overview, R.id.label_overview_people_list);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appsTappedWhileLoadingAndAgainAreListedOnce() {
        long label = newLabel("Duas vezes");
        qualify(1, "com.tinder", 3, label);
        qualify(2, "com.badoo.mobile", 1, label);
        LabelQ labelQ = new LabelQ((int) label, 1, 1, "Rótulo", null, null, 4);
        // Only created, so the apps button is tapped before the activity starts and before its
        // load has finished.
        ActivityController<LabelOverviewActivity> created = Robolectric.buildActivity(LabelOverviewActivity.class,
                new Intent(context, LabelOverviewActivity.class).putExtra("label", labelQ)).create();
        created.get().findViewById(R.id.label_overview_btn_apps).performClick();
        final LabelOverviewActivity overview = created.start().resume().visible().get();
        TestApp.waitUntil(() -> rows(overview, R.id.label_overview_apps_list_awesome) + rows(overview, R.id.label_overview_apps_list_bad) > 0);
        // Gives a second load time to arrive, so a duplicate would be counted.
        TestApp.settle(500);
        assertEquals(1, rows(overview, R.id.label_overview_apps_list_awesome));
        assertEquals(1, rows(overview, R.id.label_overview_apps_list_bad));
        // Tapping apps again must not add the two apps a second time.
        overview.findViewById(R.id.label_overview_btn_apps).performClick();
        overview.findViewById(R.id.label_overview_btn_add_app).performClick();
        // The list passed on must hold tinder and badoo once each.
        assertEquals(2, ((List<?>) shadowOf(overview).getNextStartedActivity().getSerializableExtra("apps")).size());
    }

    @Test
    public void appAddedThroughTheUsersAppsShowsUnderTheLabel() {
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        // The user has two apps, and spotify is already rated for this label, so the user's apps
        // screen must offer only instagram.
        new Application("com.instagram.android", "Instagram", "Instagram", 8L, null, null, 4L, "1+").save();
        new Application("com.spotify.music", "Spotify", "Spotify", 5L, null, null, 4L, "1+").save();
        new UserApplication(userId, "com.instagram.android", 1L).save();
        new UserApplication(userId, "com.spotify.music", 1L).save();
        long label = newLabel("Usado");
        qualify(userId, "com.spotify.music", 3, label);
        // The active network is saved so it can be restored after the offline check.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means offline: the rating headers and the progress view must all
        // stay GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LabelOverviewActivity offline = openOverview(label);
        for (int hidden : new int[]{R.id.label_overview_label_awesome, R.id.label_overview_label_ok, R.id.label_overview_label_bad, R.id.label_overview_progress}) {
            assertEquals(View.GONE, offline.findViewById(hidden).getVisibility());
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LabelOverviewActivity overview = overviewOf(label);
        // Spotify's quality 3 shows under awesome, and ok and bad stay GONE because they are
        // empty.
        assertEquals(View.VISIBLE, overview.findViewById(R.id.label_overview_label_awesome).getVisibility());
        for (int emptyOrLoaded : new int[]{R.id.label_overview_label_ok, R.id.label_overview_label_bad, R.id.label_overview_progress}) {
            assertEquals(View.GONE, overview.findViewById(emptyOrLoaded).getVisibility());
        }
        overview.findViewById(R.id.label_overview_btn_add_app).performClick();
        Intent add = shadowOf(overview).getNextStartedActivity();
        assertEquals(UserAppsActivity.class.getName(), add.getComponent().getClassName());

        final UserAppsActivity userApps = Robolectric.buildActivity(UserAppsActivity.class, add).setup().get();
        RecyclerView apps = (RecyclerView) userApps.findViewById(R.id.user_apps_list);
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        // Tapping instagram must store a qualification and finish the screen.
        apps.getChildAt(0).performClick();
        TestApp.waitUntil(userApps::isFinishing);

        assertEquals(2, TestApp.backend().store().first("qualifications", "user_id", userId,
                "application_package", "com.instagram.android", "label_id", label).num("quality_id"));
        // Instagram's quality 2 must now list it under ok.
        assertEquals(1, rows(overviewOf(label), R.id.label_overview_apps_list_ok));
    }
}
