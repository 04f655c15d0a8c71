package com.mellevia.appgelica.dating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.applications.ApplicationAdapter;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.user.UserL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatingActivityTest {

    @Test
    public void listsTheDatingAppsFiltersThemByGenderAndOpensOne() {
        // sUser and sSharedPreferences are static on MainActivity, so they are set before the
        // screens open.
        long userId = TestApp.signedUp("dating-device", "Rui", 30, "male");
        MainActivity.sSharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        // sDatingApps is static and is cleared, so no list from an earlier test is present.
        MainActivity.sDatingApps.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestApp.settle(300);
        main.findViewById(R.id.trends_btn_dating).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DatingActivity.class.getName(), opened.getComponent().getClassName());
        final DatingActivity activity = Robolectric.buildActivity(DatingActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.dating_list);
        // Three dating apps before filtering and two once female is chosen.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 3);

        // The gender choices sit in a bottom sheet, reached through the latest dialog shown.
        activity.findViewById(R.id.dating_btn_filter_gender).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_gender_female).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        assertEquals(ApplicationOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A row that started loading a remote icon is rebound to an installed app. */
    @Test
    public void aRecycledRowKeepsTheInstalledAppsIcon() {
        TestApp.signedUp("dating-device", "Rui", 30, "male");
        ApplicationC remote = new ApplicationC();
        remote.setPackageName("com.not.installed");
        // Port 1 on the loopback address normally refuses connections, so this remote load yields
        // no image.
        remote.setIcon("http://127.0.0.1:1/icon.png");
        ApplicationC installed = new ApplicationC();
        installed.setPackageName(RuntimeEnvironment.getApplication().getPackageName());
        ColorDrawable icon = new ColorDrawable(Color.BLUE);
        // The installed app's icon is this blue drawable, so the row can be checked by identity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(installed.getPackageName(), icon);
        MainActivity.sSharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        DatingActivity activity = Robolectric.setupActivity(DatingActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.dating_list);
        ApplicationAdapter adapter = new ApplicationAdapter(activity, new ArrayList<>(Arrays.asList(remote, installed)), (item, view) -> { });
        ApplicationAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        row.itemView.measure(0, 0);
        row.itemView.layout(0, 0, 1000, 200);
        // Binding position 0 starts the remote load. Rebinding the same holder to position 1 must
        // win over that load.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Wait long enough for the remote load to end; the row must still show the installed icon.
        TestApp.settle(1500);
        assertSame(icon, ((ImageView) row.itemView.findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void aFailedLoadStopsTheProgress() {
        TestApp.signedUp("dating-device", "Rui", 30, "male");
        // Even when the load fails with an expired session, the progress must end up GONE.
        TestApp.expiredSession();
        MainActivity.sSharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        MainActivity.sDatingApps.clear();
        final DatingActivity activity = Robolectric.setupActivity(DatingActivity.class);
        TestApp.waitUntil(() -> activity.findViewById(R.id.dating_progress).getVisibility() == View.GONE);
    }
}
