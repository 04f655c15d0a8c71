package com.mellevia.appgelica.appOverview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationOverviewActivityTest {

    @Test
    public void showsTheAppAndItsUsersAndOpensTheStoreAndAProfile() {
        TestApp.signedUp("overview-device", "Ada", 36, "female");
        Context context = RuntimeEnvironment.getApplication();
        MainActivity.sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The publisher, the rating 4L and the download text set here are what the assertions
        // below read back from the screen.
        Application spotify = new Application("com.spotify.music", "Spotify", "Spotify Ltd.", 5L, null, null, 4L, "500,000,000+");
        Intent intent = new Intent(context, ApplicationOverviewActivity.class).putExtra("application", new ApplicationC(spotify));
        // setup() runs create, start and resume, so the views are filled before they are read.
        ApplicationOverviewActivity overview = Robolectric.buildActivity(ApplicationOverviewActivity.class, intent).setup().get();

        assertEquals("Spotify Ltd.", ((TextView) overview.findViewById(R.id.app_overview_publisher)).getText().toString());
        assertEquals("500,000,000+", ((TextView) overview.findViewById(R.id.app_overview_downloads)).getText().toString());
        assertEquals(4f, ((RatingBar) overview.findViewById(R.id.app_overview_rating)).getRating(), 0.01);
        final RecyclerView people = (RecyclerView) overview.findViewById(R.id.app_overview_people_list);
        // The people list fills asynchronously. Wait for exactly two rows before checking that the
        // user with remote id 5 was stored locally.
        TestApp.waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 2);
        assertFalse(UserL.find(UserL.class, "remote_id = ?", "5").isEmpty());

        overview.findViewById(R.id.app_overview_icon).performClick();
        assertEquals("market://details?id=com.spotify.music", shadowOf(overview).getNextStartedActivity().getDataString());
        // Rows exist only after measure and layout; without them getChildAt(0) returns null.
        people.measure(0, 0);
        people.layout(0, 0, 1000, 2000);
        people.getChildAt(0).performClick();
        assertEquals(UserProfileNeoActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }
}
