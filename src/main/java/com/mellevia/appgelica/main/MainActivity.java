package com.mellevia.appgelica.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.feedback.FeedbackActivity;
import com.mellevia.appgelica.labels.LabelsFragment;
import com.mellevia.appgelica.messagesCenter.MessagesCenterFragment;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.UserApplicationsService;
import com.mellevia.appgelica.model.event.EventsService;
import com.mellevia.appgelica.model.event.UserEvent;
import com.mellevia.appgelica.model.label.Label;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.model.label.LabelsService;
import com.mellevia.appgelica.model.label.Qualification;
import com.mellevia.appgelica.model.label.QualificationsService;
import com.mellevia.appgelica.model.label.UserLabelsService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.trends.TrendsFragment;
import com.mellevia.appgelica.users.UsersFragment;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.MessageService;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

/**
 * The home screen. Its static members hold the session that the other screens share: the user,
 * the preferences, the services, the Firebase references and the caches.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    public static SharedPreferences sSharedPreferences;
    public static UserL sUser;

    public static UsersService sUsersService;
    public static LabelsService sLabelsService;
    public static QualificationsService sQualificationsService;
    public static UserLabelsService sUserLabelsService;
    public static UserApplicationsService sUserApplicationService;

    /**
     * These are created when the class loads. DiscoverActivity copies the profile and usage
     * permission references from here.
     */
    public static DatabaseReference sMessagesRef = FirebaseDatabase.getInstance().getReference("messages");
    public static DatabaseReference sStatsTrendsRef = FirebaseDatabase.getInstance().getReference("stats/trends");
    public static DatabaseReference sStatsProfileRef = FirebaseDatabase.getInstance().getReference("stats/profile");
    public static DatabaseReference sStatsDatingRef = FirebaseDatabase.getInstance().getReference("stats/dating");
    public static DatabaseReference sStatsGamesRef = FirebaseDatabase.getInstance().getReference("stats/games");
    public static DatabaseReference sUsagePermissionRef = FirebaseDatabase.getInstance().getReference("usagePermission");

    public static ArrayList<ApplicationC> sDatingApps = new ArrayList<>();
    public static ArrayList<ApplicationC> sGames = new ArrayList<>();
    public static ArrayList<Label> sLabels = new ArrayList<>();
    public static Map<Long, Label> sLabelsMap = new HashMap<>();
    public static ArrayList<LabelQ> sInterests = new ArrayList<>();
    public static Map<Integer, LabelQ> sInterestsMap = new HashMap<>();
    public static List<Qualification> sUserQualifications;
    public static List<Long> sBlockedUsersIds;
    public static Map<String, Bitmap> sUsersImages;
    public static Map<String, String> sUsersImagesUrls = new HashMap<>();
    public static ArrayList<UserL> sUsersOnline = new ArrayList<>();

    public static boolean sCheckedApps;
    public static boolean sLoadedUsages;
    public static boolean sShowActiveFilterWithDelay;
    public static int sTimesVisitedProfile;
    public static int sTimesRefreshed;

    BottomBar bottomBar;
    RelativeLayout welcomeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        ButterKnife.bind(this);

        sSharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // With no stored id this looks up 0. When no row is found, sUser is null and the
        // user-specific loads below are skipped.
        sUser = UserL.findById(UserL.class, sSharedPreferences.getLong("userId", 0));
        // The services are created before loadLabels, which uses sLabelsService.
        Retrofit retrofit = RetrofitClient.getInstance();
        sUsersService = retrofit.create(UsersService.class);
        sLabelsService = retrofit.create(LabelsService.class);
        sQualificationsService = retrofit.create(QualificationsService.class);
        sUserLabelsService = retrofit.create(UserLabelsService.class);
        sUserApplicationService = retrofit.create(UserApplicationsService.class);
        loadLabels();
        if (sUser != null) {
            loadUserQualifications();
            loadBlockedUsers();
            startService(new Intent(this, MessageService.class));
            // This starts the conversation listeners early; the call does nothing if they already
            // run for this user.
            DiscoverActivity.loadLastMessages();
        }

        // The welcome note shows until it is dismissed once.
        if (sSharedPreferences.getBoolean("showMainWelcome", true)) {
            welcomeLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.main_welcome_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomeLayout.setVisibility(View.GONE);
                sSharedPreferences.edit().putBoolean("showMainWelcome", false).apply();
            }
        });

        bottomBar.setItems(R.xml.bottombar_tabs);
        // BottomBar reports the selected tab as soon as the listener is set, which places the
        // first fragment.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                showTab(tabId);
            }
        });
    }

    /**
     * Places the tab's fragment: trends, labels, messages and people.
     */
    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.tab_labels) {
            fragment = LabelsFragment.newInstance();
        } else if (tabId == R.id.tab_messages) {
            fragment = MessagesCenterFragment.newInstance();
        } else if (tabId == R.id.tab_users) {
            fragment = UsersFragment.newInstance();
        } else {
            fragment = TrendsFragment.newInstance();
        }
        ActivityUtils.replaceFragmentInActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_discover) {
            startActivity(new Intent(this, DiscoverActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** All labels, by id. */
    private void loadLabels() {
        sLabelsService.getLabels(SessionUtils.getInstance().getHeaders())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Label>>() {
                    @Override
                    public void accept(List<Label> labels) throws Exception {
                        sLabels = new ArrayList<>(labels);
                        // The map is cleared and refilled in place, so holders of sLabelsMap see
                        // the new labels and removed ones do not linger. A repeated id keeps the
                        // last label.
                        sLabelsMap.clear();
                        for (Label label : labels) {
                            sLabelsMap.put(label.getId(), label);
                        }
                    }
                }, logError("labels"));
    }

    private void loadUserQualifications() {
        sQualificationsService.getQualificationsFromUser(SessionUtils.getInstance().getHeaders(), sUser.getRemoteId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Qualification>>() {
                    @Override
                    public void accept(List<Qualification> qualifications) throws Exception {
                        // This stays null until the first successful load; errors are only logged.
                        sUserQualifications = new ArrayList<>(qualifications);
                    }
                }, logError("qualifications"));
    }

    private void loadBlockedUsers() {
        sUsersService.getBlockedUsers(SessionUtils.getInstance().getHeaders(), sUser.getRemoteId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserL>>() {
                    @Override
                    public void accept(List<UserL> users) throws Exception {
                        List<Long> ids = new ArrayList<>();
                        for (UserL user : users) {
                            ids.add(user.getId());
                        }
                        // This is null until the load succeeds, and it holds getId of each
                        // returned user.
                        sBlockedUsersIds = ids;
                    }
                }, logError("blocked users"));
    }

    private static Consumer<Throwable> logError(final String what) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, what + " load error: " + throwable.getMessage());
            }
        };
    }

    /**
     * Records an event of the current user (POST userEvents); user 0 when there is no profile.
     */
    public static void sendEvent(Context context, final int eventId) {
        // Both the subscribe and the observe steps run on the io scheduler, since nothing here
        // touches views. Failures are only logged.
        RetrofitClient.getInstance().create(EventsService.class)
                .storeEvent(SessionUtils.getInstance().getHeaders(),
                        sUser == null ? 0 : sUser.getRemoteId(), eventId,
                        Utility.dateTimeToDbString(Utility.now()),
                        Utility.getVersionInfo(context, "name"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<UserEvent>() {
                    @Override
                    public void accept(UserEvent userEvent) throws Exception {
                        Log.d(TAG, "event stored - id " + eventId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "event store error: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Adds one to the counter stored at the reference.
     */
    public static void incrementStat(final DatabaseReference statRef) {
        // The counter is read once, then written. A missing counter reads as null and becomes 1,
        // and 41 becomes 42.
        statRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long count = dataSnapshot.getValue(Long.class);
                statRef.setValue(count == null ? 1 : count + 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
