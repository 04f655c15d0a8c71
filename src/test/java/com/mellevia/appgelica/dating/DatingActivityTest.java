package com.mellevia.appgelica.dating;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.user.UserL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatingActivityTest {

    @Test
    public void listsTheDatingAppsFiltersThemByGenderAndOpensOne() {
        long userId = TestApp.signedUp("dating-device", "Rui", 30, "male");
        MainActivity.sSharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        MainActivity.sDatingApps.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestApp.settle(300);
        main.findViewById(R.id.trends_btn_dating).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DatingActivity.class.getName(), opened.getComponent().getClassName());
        final DatingActivity activity = Robolectric.buildActivity(DatingActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.dating_list);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 3);

        activity.findViewById(R.id.dating_btn_filter_gender).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_gender_female).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        assertEquals(ApplicationOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
