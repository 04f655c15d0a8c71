package com.mellevia.appgelica.main;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.feedback.FeedbackActivity;
import com.mellevia.appgelica.labels.LabelsFragment;
import com.mellevia.appgelica.messagesCenter.MessagesCenterFragment;
import com.mellevia.appgelica.trends.TrendsFragment;
import com.mellevia.appgelica.users.UsersFragment;
import com.mellevia.appgelica.util.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Settles first so the tab switch has taken effect, then finds the fragment by its simple
     * class name as its tag.
     */
    private static void assertTab(MainActivity activity, Class<?> fragment) {
        TestApp.settle(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()));
    }

    @Test
    public void homeHasItsFourTabsItsMenuAndTheChatService() {
        final long userId = TestApp.signedUp("main-device", "Noa", 28, "female");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waits until sLabelsMap holds every row of the backend's labels table.
        TestApp.waitUntil(() -> MainActivity.sLabelsMap.size() == TestApp.backend().store().table("labels").size());

        assertEquals(userId, MainActivity.sUser.getRemoteId());
        boolean chatServiceStarted = false;
        // All started services are scanned, because others may be started too and an intent may
        // have no component.
        for (Intent service : shadowOf((Application) RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            chatServiceStarted |= service.getComponent() != null && service.getComponent().getClassName().equals(MessageService.class.getName());
        }
        assertTrue(chatServiceStarted);
        assertTab(activity, TrendsFragment.class);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.bottomBar);
        // The four tabs in order are trends, labels, messages and users.
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        assertTab(activity, LabelsFragment.class);
        tabs.getChildAt(2).performClick();
        assertTab(activity, MessagesCenterFragment.class);
        tabs.getChildAt(3).performClick();
        assertTab(activity, UsersFragment.class);

        // Each getNextStartedActivity call takes the intent the menu item just started.
        shadowOf(activity).clickMenuItem(R.id.action_discover);
        assertEquals(DiscoverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
