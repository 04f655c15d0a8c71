package com.mellevia.appgelica.games;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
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
public class GamesActivityTest {

    @Test
    public void listsTheGamesAndFiltersThemByGender() {
        long userId = TestApp.signedUp("games-device", "Rui", 30, "male");
        MainActivity.sSharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The signed-up user is read back from the local table by its remote_id.
        MainActivity.sUser = UserL.find(UserL.class, "remote_id = ?", "" + userId).get(0);
        // sGames is static and lives across tests, so it is cleared here so that only this load's
        // games are counted.
        MainActivity.sGames.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Lets the main screen settle before the games button is tapped.
        TestApp.settle(300);
        main.findViewById(R.id.trends_btn_games).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GamesActivity.class.getName(), opened.getComponent().getClassName());
        final GamesActivity activity = Robolectric.buildActivity(GamesActivity.class, opened).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.games_list);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.games_btn_filter_gender).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_gender_female).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.games_no_results).getVisibility());

        // A second tap on the gender button, with no choice made in a sheet, must bring both games
        // back.
        activity.findViewById(R.id.games_btn_filter_gender).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFailedLoadStopsTheProgress() {
        TestApp.signedUp("games-device", "Rui", 30, "male");
        // With an expired session the load fails, and the progress view must still end up GONE.
        TestApp.expiredSession();
        MainActivity.sSharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        MainActivity.sGames.clear();
        final GamesActivity activity = Robolectric.setupActivity(GamesActivity.class);
        TestApp.waitUntil(() -> activity.findViewById(R.id.games_progress).getVisibility() == View.GONE);
    }
}
