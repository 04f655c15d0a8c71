package com.mellevia.appgelica;

import android.app.Activity;
import android.content.Intent;

import com.mellevia.appgelica.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, launches the launcher activity as a
 * device would, follows the activities it opens, and prints what each screen shows. Not part of
 * the test run; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestApp.install(System.getProperty("androidId", "start-device"));
        Activity activity = Robolectric.setupActivity(SplashActivity.class);
        TestApp.settle(Long.getLong("seconds", 5) * 1000);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            System.out.println("=== " + activity.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            TestApp.settle(3000);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        System.out.println(TestApp.screenText(activity));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
