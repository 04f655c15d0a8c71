package com.mellevia.appgelica.users;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.messages.MessagesActivity;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileActivity;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs up Ivo and starts with an empty DiscoverActivity.sUsersOnline, which the users
 * list is checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private long userId;

    @Before
    public void signedUp() {
        userId = TestApp.signedUp("users-device", "Ivo", 40, "male");
        // Reset because the field is static and would otherwise keep the previous test's users.
        DiscoverActivity.sUsersOnline = new ArrayList<>();
    }

    /**
     * Returns true for an empty list, so the filter wait below also requires a non-empty adapter.
     */
    private static boolean onlyWomen(ArrayList<UserL> users) {
        for (UserL user : users) {
            if (!"female".equals(user.getGender())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void tabListsTheLatestUsersAndKeepsTheGenderFilter() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        // Child 3 of the bottom bar opens the users tab. The pause lets the fragment transaction
        // run before the fragment is looked up by tag.
        TestApp.settle(300);
        UsersFragment users = (UsersFragment) activity.getSupportFragmentManager().findFragmentByTag(UsersFragment.class.getSimpleName());
        final RecyclerView list = (RecyclerView) users.getView().findViewById(R.id.users_list);
        // At least six users are expected from the backend's data.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() >= 6);
        // No listed user has the signed-up user's id.
        for (UserL user : DiscoverActivity.sUsersOnline) {
            assertTrue(user.getId() != userId);
        }

        users.getView().findViewById(R.id.users_filter_female).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() > 0 && onlyWomen(DiscoverActivity.sUsersOnline));
        // The chosen filter is kept in preferences under "onlineUsersFilter".
        assertEquals("female", context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("onlineUsersFilter", null));

        // A RecyclerView has no child views until measured and laid out. 1000x5000 is enough to
        // lay out the first row for the click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadStopsTheProgress() {
        // With an expired session the load fails. The progress must still hide and the list stay
        // empty.
        TestApp.expiredSession();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        TestApp.settle(300);
        final View progress = activity.findViewById(R.id.users_progress);
        TestApp.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.users_list)).getAdapter().getItemCount());
    }

    @Test
    public void screenFromDiscoverListsUsersAndGoesOn() {
        // Set here because no MainActivity runs in this test.
        MainActivity.sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Coming from discover, a row opens UserProfileNeoActivity rather than UserProfileActivity
        // as in the tab.
        Intent intent = new Intent(context, UsersActivity.class).putExtra("from", "discover");
        final UsersActivity activity = Robolectric.buildActivity(UsersActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.users_list);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() >= 6);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.getChildAt(0).performClick();
        assertEquals(UserProfileNeoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.users_btn_messages).performClick();
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
    }
}
