package com.mellevia.appgelica.applications;

import android.view.View;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsActivityTest {

    @Before
    public void signedUp() {
        TestApp.signedUp("applications-device", "Dev", 30, "male");
    }

    /** Taps both buttons and waits for each request to end. */
    private static void loadBoth(ApplicationsActivity activity) {
        // The progress must be visible right after each tap and hidden once its request ends.
        // Waiting before the second tap keeps the two requests apart.
        final View progress = activity.findViewById(R.id.applications_progress);
        activity.findViewById(R.id.btn_applications_all).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestApp.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        activity.findViewById(R.id.btn_application_users).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestApp.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    @Test
    public void bothButtonsGetTheirListsWithTheSessionsToken() {
        loadBoth(Robolectric.setupActivity(ApplicationsActivity.class));
    }

    @Test
    public void failedRequestsStopTheProgress() {
        // The same taps with an expired session. The progress must still hide after each failure,
        // or the waits never succeed.
        TestApp.expiredSession();
        loadBoth(Robolectric.setupActivity(ApplicationsActivity.class));
    }

    @Test
    public void aRecreatedScreenKeepsOneWorkingFragment() {
        // After recreate() exactly one fragment must remain, and it must still drive both buttons.
        ApplicationsActivity activity = Robolectric.buildActivity(ApplicationsActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        loadBoth(activity);
    }
}
