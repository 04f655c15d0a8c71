package com.mellevia.appgelica.feedback;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Tests for the feedback screen: the thread it loads, an empty send, a real send and a failed
 * send.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sentFeedbackJoinsTheThreadWithTheTeamsReply() {
        long userId = TestApp.signedUp("feedback-device", "Uma", 45, "female");
        Context context = RuntimeEnvironment.getApplication();
        // The static preferences are set to the app's private "preferences" file before the
        // activity is created.
        MainActivity.sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // One earlier message with its reply is stored first, so the thread starts with one row
        // and a new send must make it two.
        Store.Row earlier = new Store.Row();
        earlier.put("user_id", userId);
        earlier.put("language_id", 2L);
        earlier.put("message", "Can I hide my age?");
        earlier.put("response", "Not yet, it is on our list.");
        TestApp.backend().store().insert("feedbackMessages", earlier);

        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        final RecyclerView thread = (RecyclerView) feedback.findViewById(R.id.feedback_list);
        TestApp.waitUntil(() -> thread.getAdapter().getItemCount() == 1);

        // Sending while the input is empty must show the feedback_empty toast.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(context.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("Great app");
        feedback.findViewById(R.id.feedback_send).performClick();
        TestApp.waitUntil(() -> thread.getAdapter().getItemCount() == 2);

        Store.Row sent = TestApp.backend().store().first("feedbackMessages", "user_id", userId, "message", "Great app");
        // The sent row must carry language_id 2, the same as the stored earlier message.
        assertEquals(2, sent.num("language_id"));
        // No copy may be stored under user_id 0, so the message must be saved under the signed-up
        // user's id.
        assertNull(TestApp.backend().store().first("feedbackMessages", "user_id", 0, "message", "Great app"));
    }

    @Test
    public void failuresStopTheProgressAndAFailedSendIsTold() {
        TestApp.signedUp("feedback-device", "Uma", 45, "female");
        Context context = RuntimeEnvironment.getApplication();
        MainActivity.sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // An "expired" token makes the calls fail, and the refresh spinner must still stop after
        // both the load and the send.
        MainActivity.sSharedPreferences.edit().putString("token", "expired").commit();
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        final SwipeRefreshLayout progress = (SwipeRefreshLayout) feedback.findViewById(R.id.feedback_refresh_layout);
        // The spinner of the failed first load must stop before the send, so the second wait
        // follows the send.
        TestApp.waitUntil(() -> !progress.isRefreshing());
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("Lost?");
        feedback.findViewById(R.id.feedback_send).performClick();
        TestApp.waitUntil(() -> !progress.isRefreshing());
        assertEquals(context.getString(R.string.feedback_not_sent), ShadowToast.getTextOfLatestToast());
    }
}
