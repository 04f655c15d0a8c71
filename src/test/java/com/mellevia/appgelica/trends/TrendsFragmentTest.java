package com.mellevia.appgelica.trends;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.DiscoverData;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.label.Label;
import com.mellevia.appgelica.model.label.Qualification;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrendsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private long userId;
    private Application whatsapp;

    /** WhatsApp (a fun app) used 30 minutes today and Tinder (other) 10 minutes. */
    @Before
    public void userWithUsageToday() {
        userId = TestApp.signedUp("trends-device", "Leo", 33, "male");
        // Group 1 is the fun tab and group 2 is "other", as the swipe test's expected group_id of
        // 2 shows.
        whatsapp = app("com.whatsapp", "WhatsApp Messenger", 8);
        app("com.tinder", "Tinder", 6);
        link("com.whatsapp", 1);
        link("com.tinder", 2);
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Foreground times are in milliseconds: 1800000 ms is 1800 s (30 min) and 600000 ms is 600
        // s (10 min).
        for (String[] use : new String[][]{{"com.whatsapp", "1800000"}, {"com.tinder", "600000"}}) {
            shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(use[0]).setFirstTimeStamp(now - 60000).setLastTimeStamp(now)
                    .setLastTimeUsed(now).setTotalTimeInForeground(Long.parseLong(use[1])).build());
        }
    }

    private static Application app(String packageName, String name, long category) {
        Application app = new Application(packageName, name, "-", category, null, null, 4L, "1+");
        app.save();
        return app;
    }

    /**
     * The link is written both locally and on the backend so the two sides agree.
     */
    private void link(String packageName, long group) {
        new UserApplication(userId, packageName, group).save();
        Store.Row link = new Store.Row();
        link.put("user_id", userId);
        link.put("application_package", packageName);
        link.put("group_id", group);
        TestApp.backend().store().insert("userApplications", link);
    }

    private TrendsFragment openTrendsWithUsages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final TrendsFragment trends = (TrendsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TrendsFragment.class.getSimpleName());
        // The fun tab lists only WhatsApp, because Tinder is in group 2.
        TestApp.waitUntil(() -> usages(trends).getAdapter().getItemCount() == 1);
        return trends;
    }

    private static RecyclerView usages(TrendsFragment trends) {
        return (RecyclerView) trends.getView().findViewById(R.id.trends_recycler_view);
    }

    /**
     * Binds a new holder at position 0 rather than reading an on-screen row, so it works without a
     * layout pass.
     */
    private static String shownTime(TrendsFragment trends) {
        TrendsAdapter adapter = (TrendsAdapter) usages(trends).getAdapter();
        TrendsAdapter.ViewHolder row = adapter.onCreateViewHolder(usages(trends), 0);
        adapter.onBindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(R.id.usage_app_time)).getText().toString();
    }

    @Test
    public void funTabListsTheFunAppsAndASwipeMovesOneToOther() {
        TrendsFragment trends = openTrendsWithUsages();
        TrendsAdapter adapter = (TrendsAdapter) usages(trends).getAdapter();
        // The total counts both apps, 1800 + 600 = 2400 s, while the fun row shows only 1800 s.
        assertEquals(2400, TrendsPresenter.sTotalTimeSpent);
        assertEquals(Utility.stringFromSeconds(1800), shownTime(trends));

        trends.getView().findViewById(R.id.trends_btn_summary).performClick();
        TestApp.settle(500);
        RecyclerView list = usages(trends);
        // Without measure and layout, findViewHolderForAdapterPosition returns null and the swipe
        // has no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // A START swipe moves the app to group 2 on the backend and empties the fun list.
        new SimpleItemTouchHelperCallback(adapter).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);

        TestApp.waitUntil(() -> TestApp.backend().store().first("userApplications", "user_id", userId,
                "application_package", "com.whatsapp").num("group_id") == 2);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void periodFilterSumsTheDaysInIt() {
        // An older 600 s usage: ALL sums it with today's 1800 s to give 2400, and TODAY keeps
        // 1800.
        new Usage("trends-device", "com.whatsapp", "2020-01-05", 600).save();
        TrendsFragment trends = openTrendsWithUsages();

        trends.filterUsageData(DateFilter.ALL);
        assertEquals(Utility.stringFromSeconds(2400), shownTime(trends));
        trends.filterUsageData(DateFilter.TODAY);
        assertEquals(Utility.stringFromSeconds(1800), shownTime(trends));
    }

    @Test
    public void labelSheetStoresAQualificationAndKeepsOneUnlabelledRowAtATime() {
        TrendsFragment trends = openTrendsWithUsages();
        // The sheet relies on the static labels and qualifications that MainActivity loads, so the
        // test waits for them first.
        TestApp.waitUntil(() -> MainActivity.sUserQualifications != null && !MainActivity.sLabels.isEmpty());
        trends.showPopupWindow(new ApplicationC(whatsapp));
        TestApp.waitUntil(() -> TrendsFragment.sAppOrUserLabels != null && !TrendsFragment.sAppOrUserLabels.isEmpty());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        final RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.task_app_qualifications);

        sheet.findViewById(R.id.popup_label_btn_add).performClick();
        TestApp.waitUntil(() -> rows.getChildCount() == 1);
        // The confirmed qualification must carry this first label.
        final Label label = TrendsFragment.sAppOrUserLabels.get(0);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.task_q_select)).setSelection(2);
        // The pause lets the spinner deliver its selection before confirm is pressed.
        TestApp.settle(200);
        rows.getChildAt(0).findViewById(R.id.task_q_btn_confirm).performClick();
        TestApp.waitUntil(() -> TestApp.backend().store().first("qualifications", "user_id", userId,
                "application_package", "com.whatsapp", "label_id", label.getId()) != null);
        // Spinner position 2 is stored as quality_id 2.
        assertEquals(2, TestApp.backend().store().first("qualifications", "user_id", userId,
                "application_package", "com.whatsapp").num("quality_id"));

        // The first add creates an unlabelled row and the second is refused. sQualifications then
        // holds the saved row plus one unlabelled row.
        sheet.findViewById(R.id.popup_label_btn_add).performClick();
        sheet.findViewById(R.id.popup_label_btn_add).performClick();
        assertEquals(context.getString(R.string.qualifications_adding_restriction), ShadowToast.getTextOfLatestToast());
        assertEquals(2, TrendsFragment.sQualifications.size());

        // a row that showed an unlabelled qualification is bound to a labelled one
        QualificationAdapter adapter = new QualificationAdapter(sheet.getContext(), new ApplicationC(whatsapp), new ArrayList<>(Arrays.asList(
                new Qualification(userId, "com.whatsapp", 2L, null), new Qualification(userId, "com.whatsapp", 2L, label.getId()))));
        // Reusing one holder, from unlabelled to labelled, must reset every view's visibility.
        QualificationAdapter.ViewHolder row = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.task_q_select).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.task_q_btn_confirm).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.task_q_task).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.task_q_btn_config).getVisibility());
    }

    /** Opens the button's popup menu and taps its item at the position. */
    private void chooseFromTheMenu(View button, int position) {
        button.performClick();
        // The popup menu shows only after a delay. The pause after the click lets the menu act.
        TestApp.settle(200);
        ListView items = findList(shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView());
        shadowOf(items).performItemClick(position);
        TestApp.settle(200);
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void labelOfTheUserCanBeRenamedAndItsQualificationDeleted() {
        Store.Row own = new Store.Row();
        own.put("user_id", userId);
        // The label carries user_id, so it belongs to the user, and the qualification below points
        // at it.
        own.put("language_id", 2L);
        own.put("name", "Chats");
        final long labelId = TestApp.backend().store().insert("labels", own).id();
        Store.Row q = new Store.Row();
        q.put("user_id", userId);
        q.put("application_package", "com.whatsapp");
        q.put("quality_id", 3L);
        q.put("label_id", labelId);
        TestApp.backend().store().insert("qualifications", q);

        TrendsFragment trends = openTrendsWithUsages();
        TestApp.waitUntil(() -> MainActivity.sUserQualifications != null && MainActivity.sLabelsMap.containsKey(labelId));
        trends.showPopupWindow(new ApplicationC(whatsapp));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        final RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.task_app_qualifications);
        TestApp.waitUntil(() -> rows.getChildCount() == 1);

        // Menu item 0 renames the label and item 1 deletes the qualification.
        chooseFromTheMenu(rows.getChildAt(0).findViewById(R.id.task_q_btn_config), 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) rename.findViewById(R.id.popup_new_task_autocomplete)).setText("Conversas");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> "Conversas".equals(TestApp.backend().store().first("labels", "id", labelId).str("name")));

        chooseFromTheMenu(rows.getChildAt(0).findViewById(R.id.task_q_btn_config), 1);
        TestApp.waitUntil(() -> TestApp.backend().store().first("qualifications", "label_id", labelId) == null);
        assertEquals(0, TrendsFragment.sQualifications.size());
        // Deleting the qualification keeps the label itself.
        assertTrue(MainActivity.sLabelsMap.containsKey(labelId));
    }

    @Test
    public void newAppOfTheCatalogIsAskedAboutAndJoinsTheChosenGroup() {
        // happn is used today but has no local Application or link yet.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.happn.app").setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).setTotalTimeInForeground(300000).build());
        // sCheckedApps is static, so it is reset here to make MainActivity check the apps again.
        MainActivity.sCheckedApps = false;
        Robolectric.setupActivity(MainActivity.class);
        TestApp.waitUntil(() -> TestApp.backend().store().first("userApplications", "user_id", userId, "application_package", "com.happn.app") != null
                && shadowOf((android.app.Application) context).getLatestPopupWindow() != null
                && shadowOf((android.app.Application) context).getLatestPopupWindow().isShowing());
        // The new app is linked with group 2 before the user answers, and choosing fun changes it
        // to 1.
        assertEquals(2, TestApp.backend().store().first("userApplications", "user_id", userId, "application_package", "com.happn.app").num("group_id"));

        View popup = shadowOf((android.app.Application) context).getLatestPopupWindow().getContentView();
        // The app's name is appended right after the prompt, followed by "?".
        assertEquals(context.getString(R.string.how_would_you_classify) + "happn?",
                ((TextView) popup.findViewById(R.id.popup_new_app_name)).getText().toString());
        popup.findViewById(R.id.popup_new_app_fun).performClick();
        TestApp.waitUntil(() -> TestApp.backend().store().first("userApplications", "user_id", userId, "application_package", "com.happn.app").num("group_id") == 1);
    }

    @Test
    public void severalNewAppsAreAskedAboutOneAfterAnother() {
        TestApp.usedToday("com.netflix.mediaclient", "com.google.android.apps.docs", "com.instagram.android");
        MainActivity.sCheckedApps = false;
        Robolectric.setupActivity(MainActivity.class);
        // The three popups come one after another, and each answer must leave its app in group 1.
        TestApp.answerNewAppPopups(3);
        for (String app : new String[]{"com.netflix.mediaclient", "com.google.android.apps.docs", "com.instagram.android"}) {
            TestApp.waitUntil(() -> TestApp.backend().store().first("userApplications", "user_id", userId, "application_package", app).num("group_id") == 1);
        }
    }

    @Test
    public void aLowerAgeUnder18AppliedWhileTypedIsRaisedTo18() {
        TrendsFragment trends = openTrendsWithUsages();
        trends.getView().findViewById(R.id.trends_discover_filter_age).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        EditText from = (EditText) sheet.findViewById(R.id.dialog_age_from);
        // Focus stays on the field, so the value is applied as typed. Anything below 18 is stored
        // as 18.
        from.requestFocus();
        from.setText("16");
        sheet.findViewById(R.id.dialog_age_apply).performClick();
        assertEquals(18, MainActivity.sSharedPreferences.getInt("discoverAgeFrom", 0));
    }

    @Test
    public void withoutUsageAccessTheTabExplainsHowToGrantIt() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage access for this app, which shows the no-data layout.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TrendsFragment trends = (TrendsFragment) activity.getSupportFragmentManager().findFragmentByTag(TrendsFragment.class.getSimpleName());
        assertEquals(View.VISIBLE, trends.getView().findViewById(R.id.trends_no_data_layout).getVisibility());

        trends.getView().findViewById(R.id.trends_no_data_btn_settings).performClick();
        // The instructions dialog appears only after a delay.
        TestApp.settle(600);
        // This is the framework AlertDialog, not the support one, so casting to the support class
        // fails.
        android.app.AlertDialog instructions = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        instructions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(200);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void discoverListShowsOtherPeoplesAppsAndTheGamesFilterKeepsGames() {
        TrendsFragment trends = openTrendsWithUsages();
        final RecyclerView discover = (RecyclerView) trends.getView().findViewById(R.id.trends_recycler_view_discover);
        // The list must have rows before filtering, or the games check below proves nothing.
        TestApp.waitUntil(() -> discover.getAdapter().getItemCount() > 0);

        trends.getView().findViewById(R.id.trends_discover_filter_games).performClick();
        TestApp.waitUntil(() -> discover.getAdapter().getItemCount() > 0 && onlyGames(discover));
    }

    /**
     * Returns false for any row that is not DiscoverData or has a category id other than 36. An
     * empty list returns true, which is why the wait also needs a positive item count.
     */
    private static boolean onlyGames(RecyclerView discover) {
        for (Object row : ((com.mellevia.appgelica.discover.DiscoverNeoAdapter) discover.getAdapter()).mDataSet) {
            if (!(row instanceof DiscoverData) || ((DiscoverData) row).getApplication().getCategoryId() != 36) {
                return false;
            }
        }
        return true;
    }
}
