package com.mellevia.appgelica;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.google.gson.JsonParser;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.SessionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's tests run against the backend stand-in, started once in this JVM with the example
 * seed, with the app's API URL pointed at it.
 */
public final class TestApp {

    private static BackendServer sBackend;

    private TestApp() {
    }

    public static synchronized BackendServer backend() {
        if (sBackend == null) {
            try (Reader seed = new FileReader("stubs/backend/seed.json")) {
                Store store = new Store();
                store.seed(new JsonParser().parse(seed).getAsJsonObject());
                sBackend = new BackendServer(0, store);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sBackend.start();
            ActivityUtils.API_URL = sBackend.url();
        }
        return sBackend;
    }

    /**
     * Starts the backend, gives this device an Android id and, as a device does, signs the app
     * and creates the content providers of the manifest at its start (Robolectric does neither).
     */
    @SuppressWarnings("unchecked")
    public static BackendServer install(String androidId) {
        Context app = RuntimeEnvironment.getApplication();
        // Glide keeps the context of the app it first served: it starts anew with this one
        Glide.init(app, new GlideBuilder());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01})};
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return backend();
    }

    /**
     * Installs the app for a user who signed up on this device: the user and the device on the
     * backend, and the rows, preferences and token that the splash leaves. Returns the user's
     * remote id.
     */
    public static long signedUp(String androidId, String name, int age, String gender) {
        BackendServer backend = install(androidId);
        Store.Row row = new Store.Row();
        row.put("name", name);
        row.put("age", (long) age);
        row.put("gender", gender);
        row.put("country", "Brazil");
        long userId = backend.store().insert("users", row).id();
        Store.Row device = new Store.Row();
        device.put("android_id", androidId);
        device.put("user_id", userId);
        backend.store().insert("devices", device);
        UserL user = new UserL(name, age, gender, "Brazil", null, null);
        user.setRemoteId(userId);
        user.save();
        String token = backend.store().issueTokenFor(androidId);
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("deviceId", androidId).putString("language", "us").putLong("userId", user.getId()).putLong("remoteUserId", userId)
                .putString("token", token).putInt("token_expires_at", (int) (System.currentTimeMillis() / 1000) + 3600)
                .putBoolean("exists", true).putBoolean("showMainWelcome", false).commit();
        SessionUtils.getInstance().clearHeaders();
        SessionUtils.getInstance().addHeader("Authorization", "Bearer " + token);
        return userId;
    }

    /** The session's requests carry a token the backend no longer takes, so they fail with 401. */
    public static void expiredSession() {
        SessionUtils.getInstance().clearHeaders();
        SessionUtils.getInstance().addHeader("Authorization", "Bearer expired");
    }

    /** Gives each package a use of five minutes today. */
    public static void usedToday(String... packages) {
        long now = System.currentTimeMillis();
        for (String packageName : packages) {
            shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE))
                    .addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(packageName).setFirstTimeStamp(now - 60000).setLastTimeStamp(now)
                            .setLastTimeUsed(now).setTotalTimeInForeground(300000).build());
        }
    }

    /** Answers Fun to the new-app popup each time it shows, count times; returns the questions asked. */
    public static Set<String> answerNewAppPopups(int count) {
        final Set<String> asked = new HashSet<>();
        for (int i = 0; i < count; i++) {
            final PopupWindow[] popup = {null};
            waitUntil(() -> {
                popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup[0] != null && popup[0].isShowing()
                        && !asked.contains(((TextView) popup[0].getContentView().findViewById(R.id.popup_new_app_name)).getText().toString());
            });
            settle(300);
            asked.add(((TextView) popup[0].getContentView().findViewById(R.id.popup_new_app_name)).getText().toString());
            popup[0].getContentView().findViewById(R.id.popup_new_app_fun).performClick();
        }
        return asked;
    }

    /** Runs the main looper (and its clock) until the condition holds, for 20 s at most. */
    public static void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a while of real and looper time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The texts that the activity's screen shows, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
