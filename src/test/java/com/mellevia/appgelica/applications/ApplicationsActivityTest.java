package com.mellevia.appgelica.applications;

import android.view.View;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsActivityTest {

    @Test
    public void bothButtonsGetTheirListsWithTheSessionsToken() {
        TestApp.signedUp("applications-device", "Dev", 30, "male");
        final ApplicationsActivity activity = Robolectric.setupActivity(ApplicationsActivity.class);
        final View progress = activity.findViewById(R.id.applications_progress);

        activity.findViewById(R.id.btn_applications_all).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestApp.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        activity.findViewById(R.id.btn_application_users).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestApp.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }
}
