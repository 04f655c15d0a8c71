package com.mellevia.appgelica.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.facebook.FacebookActivity;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.TestApp;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.DatingDiscoverData;
import com.mellevia.appgelica.model.category.Category;
import com.mellevia.appgelica.model.device.Device;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test installs its own backend under a distinct device id. This keeps rows stored by one
 * test from matching another test's queries.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    /**
     * The id given to install is the one the app registers as android_id. The device row and the
     * Authorization header both come from asynchronous startup, so the age gate is used only after
     * both exist.
     */
    private SplashActivity startFresh(final BackendServer backend, final String androidId) {
        final SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        TestApp.waitUntil(() -> backend.store().first("devices", "android_id", androidId) != null
                && SessionUtils.getInstance().getHeaders().containsKey("Authorization"));
        return activity;
    }

    private void fillAgeGate(SplashActivity activity, String name, String age) {
        ((EditText) activity.findViewById(R.id.splash_name)).setText(name);
        ((EditText) activity.findViewById(R.id.splash_age)).setText(age);
        ((RadioButton) activity.findViewById(R.id.splash_gender_female)).setChecked(true);
        activity.findViewById(R.id.splash_btn_confirm).performClick();
    }

    @Test
    public void freshInstallRegistersTheDeviceAndShowsTheAgeGate() {
        BackendServer backend = TestApp.install("splash-fresh");
        SplashActivity activity = startFresh(backend, "splash-fresh");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_age_gate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_loading).getVisibility());
        // The token kept in preferences must be one the backend accepts.
        assertTrue(backend.store().tokenIsValidFor(prefs.getString("token", "")));
        // Registration must leave exactly one local Device row for this id.
        assertEquals(1, Device.find(Device.class, "android_id = ?", "splash-fresh").size());
        // While the age gate is shown, no other activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.splash_btn_facebook).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpStoresTheUserLinksTheDeviceAndOpensMain() {
        BackendServer backend = TestApp.install("splash-signup");
        SplashActivity activity = startFresh(backend, "splash-signup");

        fillAgeGate(activity, "Rita", "26");
        TestApp.waitUntil(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Store.Row user = backend.store().first("users", "name", "Rita");
        assertEquals("female", user.str("gender"));
        assertEquals(26, user.num("age"));
        // The device row is linked to the new user.
        assertEquals(user.id(), backend.store().first("devices", "android_id", "splash-signup").num("user_id"));
        assertNotNull(backend.store().first("userEvents", "event_id", 67, "user_id", user.id()));
        // "remoteUserId" holds the backend id. "userId" holds the local UserL id, whose remote id
        // must be that same backend id.
        assertEquals(user.id(), prefs.getLong("remoteUserId", 0));
        assertEquals(user.id(), UserL.findById(UserL.class, prefs.getLong("userId", 0)).getRemoteId());
    }

    @Test
    public void signUpBeforeTheDeviceIsStoredHereStillStoresTheUser() throws InterruptedException {
        // The age gate is filled before device registration finishes, unlike in startFresh.
        BackendServer backend = TestApp.install("splash-quick");
        final SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        fillAgeGate(activity, "Nina", "31");
        // the main thread, where the device row is stored, waits while the user is stored
        long deadline = System.currentTimeMillis() + 10000;
        // The loop gives up after 10 s. The assertion below then fails if the user row never
        // appeared.
        while (backend.store().first("users", "name", "Nina") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        TestApp.waitUntil(() -> activity.isFinishing());
        // Even in this order, the local user must end up linked to the backend user.
        assertEquals(backend.store().first("users", "name", "Nina").id(), UserL.findById(UserL.class, prefs.getLong("userId", 0)).getRemoteId());
    }

    @Test
    public void ageGateRefusesAnEmptyNameAndAMinor() {
        BackendServer backend = TestApp.install("splash-minor");
        SplashActivity activity = startFresh(backend, "splash-minor");

        // Age 17 is refused with the restriction toast.
        fillAgeGate(activity, "Tom", "17");
        assertEquals(context.getString(R.string.splash_label_restriction), ShadowToast.getTextOfLatestToast());
        // A name of only a space is refused as well. Only the toast count is checked for it.
        fillAgeGate(activity, " ", "30");
        assertEquals(2, ShadowToast.shownToastCount());
        // A refusal leaves nothing to wait for, so a fixed pause precedes the checks that nothing
        // was stored or started.
        TestApp.settle(1500);
        assertNull(backend.store().first("users", "name", "Tom"));
        assertFalse(prefs.getBoolean("exists", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returningUserGoesToMainWithoutTheAgeGate() {
        BackendServer backend = TestApp.install("splash-back");
        Store.Row device = new Store.Row();
        device.put("android_id", "splash-back");
        // The device row points at backend user 2, and the local Device and UserL below use the
        // same remote id.
        device.put("user_id", 2L);
        backend.store().insert("devices", device);
        new Device("splash-back", 2, "title", "brand", "maker", "model", "product").save();
        UserL bruno = new UserL("Bruno", 29, "male", "Brazil", null, null);
        bruno.setRemoteId(2);
        bruno.save();
        // "exists" set to true is what marks a returning user in these tests.
        prefs.edit().putLong("userId", bruno.getId()).putLong("remoteUserId", 2).putBoolean("exists", true).commit();

        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        TestApp.waitUntil(() -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_age_gate).getVisibility());
        // Category and dating discover data still load after Main is opened.
        TestApp.waitUntil(() -> !Category.listAll(Category.class).isEmpty() && !DatingDiscoverData.listAll(DatingDiscoverData.class).isEmpty());
    }

    @Test
    public void offlineStartWarnsAndGoesOnOnceOnline() {
        final BackendServer backend = TestApp.install("splash-offline");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(context.getString(R.string.no_internet_warning), ShadowToast.getTextOfLatestToast());
        // The popup shows only after a delay, hence the pause.
        TestApp.settle(700);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.no_net_reconnect).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Pausing and resuming with the network back lets registration go on.
        controller.pause().resume();
        TestApp.waitUntil(() -> backend.store().first("devices", "android_id", "splash-offline") != null);
    }

    @Test
    public void tokenIsKeptWithItsDeadline() {
        BackendServer backend = TestApp.install("splash-token");
        // getAuthToken is given the device id of the installed backend through this preference.
        prefs.edit().putString("deviceId", "splash-token").commit();
        // The deadline is stored as int epoch seconds, one hour ahead, with 30 s of slack for the
        // call. For example, before = 1000 allows 4600 to 4630.
        long before = System.currentTimeMillis() / 1000;
        Utility.getAuthToken(context);
        TestApp.waitUntil(() -> !prefs.getString("token", "").isEmpty());

        int deadline = prefs.getInt("token_expires_at", 0);
        assertTrue(deadline >= before + 3600 && deadline <= before + 3600 + 30);
        assertTrue(backend.store().tokenIsValidFor(prefs.getString("token", "")));
    }
}
