/*
 * Shows a user profile in one of two modes, chosen in onCreate by comparing the "user" intent
 * extra with MainActivity.sUser. The signed-in user's own profile has a Trends tab listing app
 * usage, and another user's profile has chat and shortcut buttons instead. A UserProfilePresenter
 * loads pictures, labels and usage data and calls back through the UserProfileContract.View
 * methods here, such as filterUsageData, showUsages, the badge updaters and showNewAppPopup.
 * Usages are split into Fun (group id 1) and Other (group id 2) by the matching UserApplication,
 * with the static isShowingOtherApps choosing which side is listed. Much state is shared through
 * static fields here and on MainActivity. Leaving the screen counts visits and loads an
 * interstitial ad when the count has reached 4.
 */
package com.mellevia.appgelica.userProfile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nekocode.badge.BadgeDrawable;

import com.facebook.Profile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.provider.PicassoProvider;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.gallery.GalleryNeoActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.facebookUser.FacebookUser;
import com.mellevia.appgelica.model.label.Label;
import com.mellevia.appgelica.model.label.Qualification;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.model.userPhoto.UserPhoto;
import com.mellevia.appgelica.profile.ProfileActivity;
import com.mellevia.appgelica.splash.SplashActivity;
import com.mellevia.appgelica.trends.DateFilter;
import com.mellevia.appgelica.trends.DividerItemDecoration;
import com.mellevia.appgelica.trends.QualificationAdapter;
import com.mellevia.appgelica.trends.SimpleItemTouchHelperCallback;
import com.mellevia.appgelica.trends.TrendsAdapter;
import com.mellevia.appgelica.trends.TrendsPresenter;
import com.mellevia.appgelica.util.ActivityUtils;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apmem.tools.layouts.FlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

/**
 * View side of UserProfileContract; the presenter is created in onCreate and handed in through
 * setPresenter before any of the callbacks below can run.
 */
public class UserProfileActivity extends AppCompatActivity implements UserProfileContract.View {

    /**
     * Set to true only in the other-user branch of onCreate. onResume reads it to restore sUser
     * from the intent, and the gallery click passes its negation as "fromUser".
     */
    private boolean isOtherUser = false;

    /** User data */
    public static UserL sUser;
    /**
     * The profile this screen was opened for, assigned once in onCreate. onResume reassigns sUser
     * but never mUser, so loadLabels and the gallery click keep using the onCreate value.
     */
    private UserL mUser;
    /**
     * Set only in the own-profile paths, from the first local FacebookUser row matching the
     * signed-in Facebook profile id. In the other-user branch it is still null when the data line
     * is built, so the city there comes from sUser.
     */
    private FacebookUser mFacebookUser;

    /**
     * Queue of apps waiting for the "how would you classify" popup. The value false means not
     * shown yet and true means already shown. Being a HashMap, the next app picked by the dismiss
     * listener follows hash order, not the order the apps were added.
     */
    private Map<Application, Boolean> mAppsToAskAbout;
    /**
     * One inflated layout reused for every new-app popup; showNewAppPopup rebinds its icon, text
     * and buttons each time. It and mPopupWindow are created only in the own-profile branch of
     * onCreate.
     */
    private View mLayoutNewApp;
    private PopupWindow mPopupWindow;

    /** Trends data */
    public static boolean isShowingOtherApps;
    /**
     * Created on mDayUsages and later given other lists through setDataset in showUsages, so the
     * list it shows is whichever was passed last.
     */
    private TrendsAdapter mTrendsAdapter;
    /**
     * Last filter applied by filterUsageData, starting at TODAY in the own-profile branch. It is
     * re-applied when the Fun/Other tab changes and returned by getCurrentDateFilter.
     */
    private DateFilter mCurrentFilter;
    /**
     * Only mDayUsages is handed to the adapter, as its first, empty dataset.
     */
    private ArrayList<Usage> mDayUsages;
    private ArrayList<Usage> mMonthUsages;
    private ArrayList<Usage> mAllUsages;

    /* GENERAL VIEW REFERENCES */
    @BindView(R.id.user_profile_picture_1) ImageView ivPicture;
    @BindView(R.id.user_profile_name) TextView tvName;
    @BindView(R.id.user_profile_data) TextView tvData;
    @BindView(R.id.user_profile_chat) FloatingActionButton btnChat;
    @BindView(R.id.user_profile_edit) FloatingActionButton btnEdit;
    @BindView(R.id.user_profile_shortcut) FloatingActionButton btnShortcut;
    @BindView(R.id.user_profile_tab_layout) TabLayout tlProfile;
    @BindView(R.id.user_profile_picture_layout) LinearLayout llProfilePicture;
    @BindView(R.id.user_profile_sv_info) NestedScrollView nsvProfileInfo;
    @BindView(R.id.user_profile_no_interests_label) TextView tvNoInterests;
    @BindView(R.id.user_profile_trends_layout) LinearLayout llTrends;
    @BindView(R.id.trends_date_filter) FloatingActionButton btnDateFilter;
    @BindView(R.id.trends_swipe_container) SwipeRefreshLayout srlUsage;
    @BindView(R.id.trends_no_data_layout) LinearLayout noUsageDataLayout;
    @BindView(R.id.trends_no_data_btn_settings) Button btnUsageDataSettings;

    /* TRENDS VIEW REFERENCES */
    @BindView(R.id.trends_recycler_view) RecyclerView rvTrends;
    @BindView(R.id.trends_tab_layout) TabLayout tlCategories;
    @BindView(R.id.trends_sections_explanation) TextView tvSectionsExplanation;
    @BindView(R.id.trends_no_apps_message) TextView tvNoAppsMessage;
    /**
     * Also reassigned with findViewById near the end of onCreate, to the same id.
     */
    @BindView(R.id.user_profile_interests) FlowLayout mInterestsLayout;

    /**
     * Used only by showInstructionalDialog, to log when the usage access explanation is shown.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Never null after onCreate, because setPresenter passes it through checkNotNull.
     */
    private UserProfileContract.Presenter mPresenter;
    /**
     * Created in onCreate only when a connection is available at that moment, and otherwise left
     * null.
     */
    private UsersService mUsersService;

    /**
     * Built in onCreate with the unit id from resources, but loaded only when the user leaves with
     * MainActivity.sTimesVisitedProfile at 4. adRequest is built at the end of onCreate for that
     * load.
     */
    private InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    /** Badge circles for tablayout */
    public static int sFunQty;
    /**
     * Counts drawn as number badges on the Fun and Other tabs of tlCategories. Each is reset to 0
     * when its tab is selected, refreshed or resumed, and updateFunBadge or updateOtherBadge then
     * redraws the tab; a count of 0 shows no badge.
     */
    public static int sOtherQty;

    /** Qualifications and labels shown in the app popup */
    public static ArrayList<Qualification> sQualifications;
    /**
     * Replaced with a new empty list each time showPopupWindow runs, then replaced again when the
     * labels request for that app returns.
     */
    public static ArrayList<Label> sAppOrUserLabels;
    /**
     * Static so code outside this class can reach the add button of the popup on screen. It points
     * to the button of the most recently built popup.
     */
    public static Button sBtnAddQualification;

    /** The ImageViews of the pictures in the gallery */
    public static ArrayList<ImageView> galleryImages;

    /**
     * The language setting is applied before super.onStart so the locale is in place as the
     * activity becomes visible.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.userProfile.UserProfileActivity");
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    /**
     * Wrapping the base context with Calligraphy lets views inflated by this activity pick up its
     * font settings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the whole screen. It wires the presenter, ads and networking, then takes either the
     * own-profile branch (Profile and Trends tabs) or the other-user branch (chat and shortcut
     * buttons), and finally adds the picture click and ad setup shared by both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.userProfile.UserProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar was given the toolbar on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.title_activity_user_profile));

        // Must follow setContentView, because ButterKnife looks the bound ids up in the content
        // just set; every @BindView field is null before this call.
        ButterKnife.bind(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // start() runs before the branch below assigns sUser and mUser, so at that moment sUser
        // still holds whatever an earlier instance left in it and mUser is null.
        setPresenter(new UserProfilePresenter(this, this));
        mPresenter.start();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        /**
         * RETROFIT CONFIGURATION
         */
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // headers and bodies are not logged, they carry session data
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Every request from this client goes through the logging interceptor set up above.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        // Calls built from this Retrofit instance can return RxJava 2 types, and JSON bodies are
        // mapped with Gson against ActivityUtils.API_URL.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                        GsonConverterFactory.create())
                .client(client)
                .baseUrl(ActivityUtils.API_URL)
                .build();

        // Checked once at creation; if the device is offline here, the service stays null for the
        // life of this activity.
        if (Utility.isInternetOn(this)) {
            mUsersService = retrofit.create(UsersService.class);
        }

        // Static list recreated on every creation, so any ImageViews collected by an earlier
        // instance are dropped.
        galleryImages = new ArrayList<>();

        /** Show tutorial */
        ShowcaseConfig config = new ShowcaseConfig();
        // This one config is shared by the own-profile, other-profile and trends tutorial
        // sequences below.
        config.setDelay(200); // delay between each showcase view

        /** Own profile when there is no user extra or the extra is the current user, by server id */
        UserL shown = getIntent().hasExtra("user") ? getIntent().getExtras().getParcelable("user") : null;
        // Own profile when someone is signed in and the extra is missing or matches by server id,
        // using the extra's local id when its remote id is 0. Example with signed-in remote id 57:
        // no extra, extra remoteId 57, or extra remoteId 0 with id 57 all give the own profile,
        // while extra remoteId 12 gives the other-user branch. With no signed-in user this is
        // always false.
        if (MainActivity.sUser != null && (shown == null ||
                (shown.getRemoteId() != 0 ? shown.getRemoteId() : shown.getId()) == MainActivity.sUser.getRemoteId())) {
            // Only the own profile shows the Profile/Trends tab bar.
            tlProfile.setVisibility(View.VISIBLE);
            MainActivity.sendEvent(this, 32);

            /** Facebook data of the current user */
            if (Profile.getCurrentProfile() != null) {
                List<FacebookUser> fbUser = FacebookUser.find(FacebookUser.class,
                        "facebook_id = ?", Profile.getCurrentProfile().getId());
                if (fbUser != null && fbUser.size() > 0) {
                    mFacebookUser = fbUser.get(0);
                }
            }

            // Both fields point at the same object as MainActivity.sUser in this branch.
            sUser = MainActivity.sUser;
            mUser = MainActivity.sUser;

            // Logging only; no state changes here.
            Log.d("UserProfileActivity", "this user remote id: " + sUser.getRemoteId());

            /** Profile fragment */
            btnChat.setVisibility(View.GONE);
            // Depends on the connection at creation time. Selecting tab 0 later shows the button
            // again whatever the connection.
            btnEdit.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.sendEvent(UserProfileActivity.this, 33);
                    MainActivity.incrementStat(MainActivity.sStatsProfileRef.child("edit"));
                    showProfile();
                }
            });

            btnShortcut.setVisibility(View.GONE);

            tvNoInterests.setText(R.string.user_profile_no_interests_label_user);


            // The own picture is loaded by remote id only, at index 0.
            mPresenter.loadStoragePicture(sUser.getRemoteId(), 0, ivPicture);

            // The own profile always opens on the Fun apps side of the trends list.
            isShowingOtherApps = false;

            mDayUsages = new ArrayList<>();
            mMonthUsages = new ArrayList<>();
            mAllUsages = new ArrayList<>();
            mCurrentFilter = DateFilter.TODAY;

            mAppsToAskAbout = new HashMap<>();
            // Inflated without a parent; the PopupWindow supplies its size, match parent wide and
            // wrap content tall.
            mLayoutNewApp = getLayoutInflater().inflate(R.layout.popup_new_app, null);
            mPopupWindow = new PopupWindow(mLayoutNewApp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Popup width is the display width minus 60 pixels, e.g. 1080 gives 1020, leaving a
            // margin around the centred popup.
            int popupWidth = size.x;
            mPopupWindow.setWidth(popupWidth - 60);

            mPopupWindow.setElevation(6);

            /** Listener for SwipeRefreshLayout */
            srlUsage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing both flags lets the presenter reload usages and lets
                    // filterUsageData start the application check again. The spinner is stopped
                    // straight away rather than when loading ends, and only the badge of the side
                    // being shown is cleared.
                    MainActivity.sLoadedUsages = false;
                    MainActivity.sCheckedApps = false;

                    mPresenter.loadUsages();
                    srlUsage.setRefreshing(false);

                    if (isShowingOtherApps) {
                        sOtherQty = 0;
                        updateOtherBadge();
                    } else {
                        sFunQty = 0;
                        updateFunBadge();
                    }
                }
            });

            /** Adapter for the usages RecyclerView */
            mTrendsAdapter = new TrendsAdapter(this, mDayUsages,
                    new TrendsAdapter.OnItemClickListener() {
                        @Override public void onItemClick(Usage item, View view) {
                            MainActivity.sendEvent(UserProfileActivity.this, 2);

                            // Uses the first local Application row with the tapped package. Apps
                            // with no local row get only a toast, since the bottom sheet needs an
                            // ApplicationC built from a stored Application.
                            List<Application> apps = Application.find(Application.class,
                                    "package_name = ?", item.getApplicationPackage());
                            if (!apps.isEmpty()) {
                                Application theApplication = apps.get(0);
                                ApplicationC theApplicationC = new ApplicationC(theApplication);
                                showPopupWindow(theApplicationC);
                            }
                            /**
                             * If the app is not stored locally yet, no popup window is shown,
                             * only a message
                             */
                            else {
                                Utility.showToast(UserProfileActivity.this, getString(R.string.new_app_click),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });

            rvTrends.setLayoutManager(new LinearLayoutManager(this));
            rvTrends.setNestedScrollingEnabled(false);
            rvTrends.setAdapter(mTrendsAdapter);

            // Attaches swipe and drag handling for rvTrends, delegated to the adapter through
            // SimpleItemTouchHelperCallback.
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback(mTrendsAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(rvTrends);

            // Draws a divider between the vertically stacked usage rows.
            DividerItemDecoration horizontalDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            rvTrends.addItemDecoration(horizontalDecoration);

            rvTrends.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Java groups this as dy>0 || (dy<0 && shown). Scrolling down calls hide()
                    // every time, while scrolling up hides only a button still shown; e.g. dy=5
                    // hides, and dy=-5 with the button already hidden does nothing.
                    if (dy>0 || dy<0 && btnDateFilter.isShown()){
                        btnDateFilter.hide();
                    }
                }
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The date filter button comes back as soon as scrolling stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        btnDateFilter.show();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            /** When the FAB is clicked a PopupMenu appears to offer filtering option */
            btnDateFilter.setOnClickListener(new View.OnClickListener() {
                // Opens the filters menu anchored to the button. Each item logs an event,
                // increments its stats counter and re-filters; the listener returns true for every
                // item, including ids with no case.
                @Override public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(UserProfileActivity.this, btnDateFilter);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.filters, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.filter_all: /** ALL USAGE DATA */
                                    MainActivity.sendEvent(UserProfileActivity.this, 13);
                                    MainActivity.incrementStat(MainActivity.sStatsTrendsRef
                                            .child("filter").child("all"));
                                    filterUsageData(DateFilter.ALL);
                                    break;
                                case R.id.filter_day: /** USAGE DATA OF THE DAY */
                                    MainActivity.sendEvent(UserProfileActivity.this, 11);
                                    MainActivity.incrementStat(MainActivity.sStatsTrendsRef
                                            .child("filter").child("today"));
                                    filterUsageData(DateFilter.TODAY);
                                    break;
                                case R.id.filter_month: /** MONTHLY USAGE DATA */
                                    MainActivity.sendEvent(UserProfileActivity.this, 12);
                                    MainActivity.incrementStat(MainActivity.sStatsTrendsRef
                                            .child("filter").child("month"));
                                    filterUsageData(DateFilter.MONTH);
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            // Registered in addition to the listener above, so each scroll event reaches both.
            rvTrends.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy>0 || dy<0 && btnDateFilter.isShown()){
                        btnDateFilter.hide();
                    }
                }
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        btnDateFilter.show();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            /** Listener for warning no usage data button, if this is called, shows
             * a popup to explain the user how to give the application access to usage data */
            btnUsageDataSettings.setOnClickListener(new View.OnClickListener() {
                // Opens the explanation dialog whose OK button leads to the system usage access
                // settings.
                @Override public void onClick(View v) {
                    showInstructionalDialog();
                }
            });

            /** Tab selection listener for profile tabs, can be Profile or Trends */
            tlProfile.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 shows the profile parts and the edit button, and position 1 shows
                    // the trends list and starts its tutorial. Other positions change nothing.
                    switch (tab.getPosition()) {
                        case 0:
                            llTrends.setVisibility(View.GONE);
                            llProfilePicture.setVisibility(View.VISIBLE);
                            nsvProfileInfo.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            llTrends.setVisibility(View.VISIBLE);
                            llProfilePicture.setVisibility(View.GONE);
                            nsvProfileInfo.setVisibility(View.GONE);
                            btnEdit.setVisibility(View.GONE);

                            /** Showing tutorial for trends section */
                            MaterialShowcaseSequence trendsSequence = new MaterialShowcaseSequence(UserProfileActivity.this, "sc_trends_other");
                            // The trends tutorial sequence is built again on each selection of tab
                            // 1.
                            trendsSequence.setConfig(config);
                            trendsSequence.addSequenceItem(new MaterialShowcaseView.Builder(UserProfileActivity.this)
                                    .setTarget(rvTrends)
                                    .setContentText(getString(R.string.tut_other_first))
                                    .setShape(new RectangleShape(new ViewTarget(rvTrends).getBounds()))
                                    .setDismissOnTouch(true)
                                    .build()
                            );
                            trendsSequence.addSequenceItem(new MaterialShowcaseView.Builder(UserProfileActivity.this)
                                    .setTarget(rvTrends)
                                    .setContentText(getString(R.string.tut_other_second))
                                    .setShape(new RectangleShape(new ViewTarget(rvTrends).getBounds()))
                                    .setDismissOnTouch(true)
                                    .build()
                            );
                            trendsSequence.start();
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            /** Tab selection listener for trends tabs, can be Fun Apps or Other Apps */
            tlCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // isShowingOtherApps is set before loadUsages and filterUsageData, because
                    // filterUsageData reads it to keep group 1 (Fun) or group 2 (Other). The
                    // current date filter is kept across the switch.
                    switch (tab.getPosition()) {
                        case 0:
                            MainActivity.sendEvent(UserProfileActivity.this, 9);
                            MainActivity.incrementStat(MainActivity.sStatsTrendsRef
                                    .child("filter").child("fun"));
                            tvSectionsExplanation.setText(getString(R.string.fun_apps_browse));
                            isShowingOtherApps = false;
                            mPresenter.loadUsages();
                            filterUsageData(mCurrentFilter);
                            sFunQty = 0;
                            updateFunBadge();
                            break;
                        case 1:
                            MainActivity.sendEvent(UserProfileActivity.this, 10);
                            MainActivity.incrementStat(MainActivity.sStatsTrendsRef
                                    .child("filter").child("other"));
                            tvSectionsExplanation.setText(getString(R.string.other_apps_browse));
                            isShowingOtherApps = true;
                            mPresenter.loadUsages();
                            filterUsageData(mCurrentFilter);
                            sOtherQty = 0;
                            updateOtherBadge();
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Tutorial for the own profile, pointing at the edit button.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "sc_own_profile");

            sequence.setConfig(config);

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(btnEdit)
                    .setContentText(getString(R.string.tut_edit_profile))
                    .setDismissOnTouch(true)
                    .build()
            );
            sequence.start();
        } // other user menu
        else {
            // The other-user branch depends on the "user" extra being present, since it reads it
            // with getExtras() and no check.
            MainActivity.sendEvent(this, 43);
            isOtherUser = true;

            // The visit count grows only here, when another user's profile is opened; the back
            // handlers read it to decide on the ad.
            MainActivity.sTimesVisitedProfile = MainActivity.sTimesVisitedProfile + 1;

            // sUser and mUser are read with two separate getParcelable calls on the same extra.
            sUser = getIntent().getExtras().getParcelable("user");

            mUser = getIntent().getExtras().getParcelable("user");

            // A gender placeholder is shown until the stored picture loads; any gender other than
            // "male" gets the female placeholder.
            ivPicture.setImageDrawable(ContextCompat.getDrawable(this,
                    sUser.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced));
            // Falls back to the local id when the remote id is 0, the same rule used to pick the
            // branch above.
            mPresenter.loadStoragePicture(sUser.getRemoteId() == 0 ? sUser.getId() : sUser.getRemoteId(), 0, ivPicture);

            tvName.setText(sUser.getName());

            // Builds "age / gender / place". For example age 24, gender "male", city null and
            // country "Spain" gives "24 / " plus the male string plus " / Spain".
            tvData.setText(sUser.getAge()
                    + " / "
                    + getString(sUser.getGender().equals("male") ? R.string.male : R.string.female)
                    + " / "
                    + (mFacebookUser != null ? mFacebookUser.getCity() : (sUser.getCity() == null ? sUser.getCountry() : sUser.getCity())));

            /** Chat FAB click listener */
            btnChat.setOnClickListener(new View.OnClickListener() {
                // Chat needs a signed-in user. Without one, a non-cancelable dialog offers to go
                // to SplashActivity with the age gate and closes this screen.
                @Override public void onClick(View v) {
                    if (MainActivity.sUser != null) {
                        MainActivity.sendEvent(UserProfileActivity.this, 44);
                        MainActivity.incrementStat(MainActivity.sStatsProfileRef.child("message"));
                        Intent intent = new Intent(UserProfileActivity.this, ChatActivity.class);
                        intent.putExtra("receiver", sUser);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
                        builder.setMessage(R.string.profile_needed_chat)
                                .setTitle(R.string.no_profile);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(UserProfileActivity.this, SplashActivity.class);
                                intent.putExtra("showAgeGate", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);

                        AlertDialog dialog = builder.create();
                        if (dialog != null) dialog.show();
                    }
                }
            });

            /** Shortcut FAB click listener */
            btnShortcut.setOnClickListener(new View.OnClickListener() {
                // Same sign-in rule as chat. With a signed-in user, the intent below carries no
                // "user" extra, so the new instance takes the own-profile branch.
                @Override public void onClick(View v) {
                    if (MainActivity.sUser == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
                        builder.setMessage(R.string.profile_needed_page)
                                .setTitle(R.string.no_profile);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(UserProfileActivity.this, SplashActivity.class);
                                intent.putExtra("showAgeGate", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);

                        AlertDialog dialog = builder.create();
                        if (dialog != null) dialog.show();
                    } else {
                        MainActivity.sendEvent(UserProfileActivity.this, 45);
                        MainActivity.incrementStat(MainActivity.sStatsProfileRef.child("shortcut"));
                        Intent intent = new Intent(UserProfileActivity.this, UserProfileActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Tutorial for another user's profile, pointing at the chat and then the shortcut
            // button.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "sc_other_profile");

            sequence.setConfig(config);

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(btnChat)
                    .setContentText(getString(R.string.tut_chat_with_other_people))
                    .setDismissOnTouch(true)
                    .build()
            );
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(btnShortcut)
                    .setContentText(getString(R.string.tut_you_can_go_back))
                    .setDismissOnTouch(true)
                    .build()
            );
            sequence.start();
        }

        // Shared by both branches. It opens the gallery only when local UserPhoto rows exist for
        // mUser's remote id, and otherwise shows a toast.
        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!UserPhoto.find(UserPhoto.class, "user_id = ?", mUser.getRemoteId() + "").isEmpty()) {
                    MainActivity.sendEvent(UserProfileActivity.this, 40);
                    Intent intent = new Intent(UserProfileActivity.this, GalleryNeoActivity.class);
                    intent.putExtra("fromUser", !isOtherUser);
                    intent.putExtra("user", mUser);
                    startActivity(intent);
                } else {
                    Utility.showToast(UserProfileActivity.this, getString(R.string.no_photo_available), Toast.LENGTH_SHORT);
                }
            }
        });

        // Rebinds the field to the same view id that ButterKnife bound in onCreate.
        mInterestsLayout = findViewById(R.id.user_profile_interests);

        /** Ads configuration */
        MobileAds.initialize(this, getString(R.string.ads_app_id));
        // One request object, reused for each later loadAd call.
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * The toolbar up arrow is handled like the back key: it finishes the activity and, when the
     * visit count is exactly 4, loads the interstitial and resets the count to 0.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Log.d("UserProfileActivity", "pressed back");
                Log.d("UserProfileActivity", "times visited profile: " + MainActivity.sTimesVisitedProfile);
                finish();

                // Example: the count grows to 1, 2, 3 on three other-user visits with no ad; the
                // fourth visit brings it to 4, so leaving loads an ad and resets it. A count
                // already past 4 never matches.
                if (MainActivity.sTimesVisitedProfile == 4) {
                    Log.d("UserProfileActivity", "showing ad");
                    mInterstitialAd.loadAd(adRequest);

                    // Callback for when an ad is loaded.
                    mInterstitialAd.setAdListener(new AdListener() {
                        // The ad is shown only once it has loaded, which can be after this
                        // activity has already finished.
                        @Override
                        public void onAdLoaded() {
                            mInterstitialAd.show();
                        }
                    });

                    MainActivity.sTimesVisitedProfile = 0;
                }
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same visit count and ad logic as the up arrow, then super.onBackPressed. finish() has
     * already been called before it.
     */
    @Override
    public void onBackPressed() {
        Log.d("UserProfileActivity", "pressed back");
        Log.d("UserProfileActivity", "times visited profile: " + MainActivity.sTimesVisitedProfile);
        finish();

        if (MainActivity.sTimesVisitedProfile == 4) {
            Log.d("UserProfileActivity", "showing ad");
            mInterstitialAd.loadAd(adRequest);

            // Callback for when an ad is loaded.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });

            MainActivity.sTimesVisitedProfile = 0;
        }

        super.onBackPressed();
    }

    /**
     * Restores sUser for another user's profile. For the own profile, it re-reads the stored user,
     * redraws the header, checks usage access, reloads usages, clears the visible badge, then
     * rebuilds the interests layout.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.userProfile.UserProfileActivity");
        super.onResume();

        // A profile opened from this one may have replaced the shown user meanwhile
        if (isOtherUser) sUser = getIntent().getExtras().getParcelable("user");

        /** To show data in his own profile fragment */
        if (MainActivity.sUser != null) {
            // The same own-profile test as in onCreate, repeated because a profile opened from
            // here may have changed MainActivity or the stored user.
            UserL shown = getIntent().hasExtra("user") ? getIntent().getExtras().getParcelable("user") : null;
            if (shown == null || (shown.getRemoteId() != 0 ? shown.getRemoteId() : shown.getId()) == MainActivity.sUser.getRemoteId()) {
                // Reads the local user row whose id is stored under "userId" in shared
                // preferences, with 0 when the key is missing.
                sUser = UserL.findById(UserL.class, MainActivity.sSharedPreferences.getLong("userId", 0));

                // The Facebook row is looked up again so the city shown reflects the current
                // Facebook profile.
                if (Profile.getCurrentProfile() != null) {
                    List<FacebookUser> fbUser = FacebookUser.find(FacebookUser.class,
                            "facebook_id = ?", Profile.getCurrentProfile().getId());
                    if (fbUser != null && fbUser.size() > 0) {
                        mFacebookUser = fbUser.get(0);
                    }
                }

                ivPicture.setImageDrawable(ContextCompat.getDrawable(this,
                        sUser.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced));
                // Like onCreate's own branch, the picture is loaded by remote id only.
                mPresenter.loadStoragePicture(sUser.getRemoteId(), 0, ivPicture);

                tvName.setText(sUser.getName());

                tvData.setText(sUser.getAge()
                        + " / "
                        + getString(sUser.getGender().equals("male") ? R.string.male : R.string.female)
                        + " / "
                        + (mFacebookUser != null ? mFacebookUser.getCity() : (sUser.getCity() == null ? sUser.getCountry() : sUser.getCity())));

                // Clearing these flags on every resume makes loadUsages and the application check
                // run again, e.g. after the user returns from the usage access settings.
                MainActivity.sLoadedUsages = false;
                MainActivity.sCheckedApps = false;
                // Without usage access, false is written under the user's remote id in
                // MainActivity.sUsagePermissionRef and the no-data warning layout is shown; with
                // access the warning is hidden.
                if (!Utility.usagePermissionIsGranted(this)) {
                    if (MainActivity.sUser != null) {
                        MainActivity.sUsagePermissionRef.child(MainActivity.sUser.getRemoteId()+"").setValue(false);
                    }
                    showUsageDataWarning(true);
                } else {
                    showUsageDataWarning(false);
                }
                mPresenter.loadUsages();
                srlUsage.setRefreshing(false);

                if (isShowingOtherApps) {
                    sOtherQty = 0;
                    updateOtherBadge();
                } else {
                    sFunQty = 0;
                    updateFunBadge();
                }
            }
        }

        // Cleared on every resume so the labels loaded next start from an empty layout instead of
        // adding to the previous ones.
        mInterestsLayout.removeAllViews();

        Log.d("UserProfileActivity", "user: " + mUser.toString());
        // Labels are requested only when someone is signed in, and always for mUser, the profile
        // chosen in onCreate.
        if (MainActivity.sUser != null) {
            mPresenter.loadLabels(mUser);
        }

    }

    /** Popup window */
    public void showPopupWindow(final ApplicationC application) {
        // Builds a bottom sheet for one app with its name, the signed-in user's qualifications for
        // that package, an add button capped at three, a shortcut to the app overview and an
        // asynchronous label load.
        Log.d("UserProfileActivity", "trying to show popup window of " + application.getName());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The sheet's content comes from this inflated popup_window layout.
        View popupView = inflater.inflate(R.layout.popup_window, findViewById(R.id.popup_1));
        final BottomSheetDialog bsd = new BottomSheetDialog(this);
        bsd.setContentView(popupView);

        TextView tvApplication = popupView.findViewById(R.id.popup_application);
        tvApplication.setText(application.getName());

        /* Qualifications */
        sQualifications = new ArrayList<>();
        // Fresh static lists for each sheet. The adapter receives the sQualifications list itself,
        // so adding to it and calling notifyDataSetChanged updates the sheet.
        sAppOrUserLabels = new ArrayList<>();

        final QualificationAdapter qualificationsAdapter = new QualificationAdapter(this, application, sQualifications);
        RecyclerView qualificationsRecyclerView = popupView.findViewById(R.id.task_app_qualifications);
        qualificationsRecyclerView.setHasFixedSize(true);
        qualificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        qualificationsRecyclerView.setAdapter(qualificationsAdapter);

        // Keeps only the qualifications whose package equals this app's package. With
        // MainActivity.sUserQualifications null or empty the sheet starts with none.
        if (MainActivity.sUserQualifications != null && !MainActivity.sUserQualifications.isEmpty()) {
            for (Qualification qual : MainActivity.sUserQualifications) {
                if (qual.getApplicationPackage().equals(application.getPackageName())) {
                    sQualifications.add(qual);
                }
            }
            qualificationsAdapter.notifyDataSetChanged();
        }

        sBtnAddQualification = popupView.findViewById(R.id.popup_label_btn_add);
        // Allows up to three qualifications. A new one is refused while the last one has no label
        // id chosen. Example: two labelled entries lets a third blank one (group 2L, null label)
        // be added, bringing the size to 3 and hiding the button; a last entry with null label id
        // gives a toast instead. Without a signed-in user a tap does nothing.
        sBtnAddQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.sUser != null) {
                    if (sQualifications.size() < 3) {
                        if (sQualifications.size() > 0) {
                            if (sQualifications.get(sQualifications.size() - 1).getLabelId() == null) {
                                Utility.showToast(UserProfileActivity.this, getString(R.string.qualifications_adding_restriction), Toast.LENGTH_SHORT);
                            } else {
                                Qualification qual = new Qualification(MainActivity.sUser.getRemoteId(), application.getPackageName(), 2L, null);

                                sQualifications.add(qual);
                                qualificationsAdapter.notifyDataSetChanged();

                                if (sQualifications.size() == 3) {
                                    sBtnAddQualification.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            Qualification qual = new Qualification(MainActivity.sUser.getRemoteId(), application.getPackageName(), 2L, null);

                            sQualifications.add(qual);
                            qualificationsAdapter.notifyDataSetChanged();

                            if (sQualifications.size() == 3) {
                                sBtnAddQualification.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Reached when three qualifications already exist.
                        Utility.showToast(UserProfileActivity.this, getString(R.string.qualifications_restriction), Toast.LENGTH_LONG);
                    }
                }
            }
        });

        // Offline the button is hidden. It is also hidden when the loaded list already holds three
        // entries.
        sBtnAddQualification.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);

        if (sQualifications.size() == 3) {
            sBtnAddQualification.setVisibility(View.GONE);
        }

        ImageButton btnAppShortcut = popupView.findViewById(R.id.popup_app_shortcut);
        // Starts the overview for this app and closes the sheet.
        btnAppShortcut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MainActivity.sendEvent(UserProfileActivity.this, 6);
                Intent intent = new Intent(UserProfileActivity.this, ApplicationOverviewActivity.class);
                intent.putExtra("application", application);
                startActivity(intent);
                bsd.dismiss();
            }
        });

        /** Load the labels of this app */
        if (Utility.isInternetOn(this)) {
            // The labels request runs on a new thread and delivers on the main thread. A result
            // replaces sAppOrUserLabels with a copy, while an error is only logged and leaves the
            // empty list from above.
            if (MainActivity.sUser != null) {
                MainActivity.sLabelsService
                        .getAppOrUserLabels(SessionUtils.getInstance().getHeaders(), MainActivity.sUser.getRemoteId(), application.getPackageName())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<Label>>() {
                            @Override public void accept(@NonNull List<Label> labels) throws Exception {
                                sAppOrUserLabels = new ArrayList<>(labels);
                            }
                        }, new Consumer<Throwable>() {
                            @Override public void accept(@NonNull Throwable throwable) throws Exception {
                                Log.d("UserProfileActivity", "getAppOrUserLabels error: " + throwable.getMessage());
                            }
                        });
            }
        } else {
            Utility.showToast(this, getString(R.string.no_internet_warning), Toast.LENGTH_LONG);
        }

        // The sheet is shown at once, before the labels request has answered.
        bsd.show();
    }

    /**
     * Explains how to grant usage access. It logs an analytics event, shows an animation chosen by
     * device maker, and its only button opens the usage access settings; the dialog cannot be
     * cancelled by touching outside or by back.
     */
    public void showInstructionalDialog() {
        mFirebaseAnalytics.logEvent("access_appdata_ask", null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.permission)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });

        View view = getLayoutInflater().inflate(R.layout.popup_instruction, null);

        final ImageView ivAnimation = view.findViewById(R.id.popup_instruction_animation);

        // The maker name is compared in lower case: "samsung" and "lge" get their own animations,
        // and every other maker gets the generic one.
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "samsung":
                ivAnimation.setBackgroundResource(R.drawable.ins_samsung);
                break;
            case "lge":
                ivAnimation.setBackgroundResource(R.drawable.ins_lg);
                break;
            default:
                // Other
                ivAnimation.setBackgroundResource(R.drawable.ins_other);
        }

        // Posted so the animation starts after the view is laid out. The cast requires each of the
        // three drawables to be an AnimationDrawable, or a ClassCastException follows.
        ivAnimation.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) ivAnimation.getBackground();
                anim.start();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        // The custom view is set on the created dialog before show().
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Rebuilds tab 0 of tlCategories as a new TextView with the "fun apps" label and, when sFunQty
     * is above 0, a number badge to its right. tlCategories must have at least one tab.
     */
    @Override public void updateFunBadge() {
        /**
         * We need to create a custom view to use instead of the default view (when we don't use android:layout = @layout/custom)
         */
        TextView tvCustomTab = (TextView) LayoutInflater.from(this).inflate(R.layout.cv_tab, null);
        tvCustomTab.setText(getString(R.string.fun_apps));
        tvCustomTab.setGravity(Gravity.CENTER);
        if (sFunQty > 0) {
            Drawable iconBadge = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(sFunQty)
                    .build();
            tvCustomTab.setCompoundDrawablesWithIntrinsicBounds(null, null, iconBadge, null);
        }
        // The old custom view is removed first, then replaced by the new one.
        tlCategories.getTabAt(0).setCustomView(null);
        tlCategories.getTabAt(0).setCustomView(tvCustomTab);
    }

    /**
     * Same as updateFunBadge for tab 1 and sOtherQty, so tlCategories must have at least two tabs.
     */
    @Override public void updateOtherBadge() {
        /**
         * We need to create a custom view to use instead of the default view (when we don't use android:layout = @layout/custom)
         */
        TextView tvCustomTab = (TextView) LayoutInflater.from(this).inflate(R.layout.cv_tab, null);
        tvCustomTab.setText(getString(R.string.other_apps));
        tvCustomTab.setGravity(Gravity.CENTER);
        if (sOtherQty > 0) {
            Drawable iconBadge = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(sOtherQty)
                    .build();
            tvCustomTab.setCompoundDrawablesWithIntrinsicBounds(null, null, iconBadge, null);
        }
        tlCategories.getTabAt(1).setCustomView(null);
        tlCategories.getTabAt(1).setCustomView(tvCustomTab);
    }

    /**
     * Queues an app to classify and shows it at once when no new-app popup is open and someone is
     * signed in. Otherwise the popup's dismiss listener reaches it later. Relies on mPopupWindow
     * from the own-profile branch.
     */
    @Override
    public void addNewAppToPopupQueue(final Application app) {
        Log.d("UserProfileActivity", "adding " + app.getName() + " to queue...");
        Log.d("UserProfileActivity", "popupWindow is showing? " + mPopupWindow.isShowing());

        // Putting an app already in the map marks it as not shown again.
        mAppsToAskAbout.put(app, false);
        if (!mPopupWindow.isShowing() && MainActivity.sUser !=  null) showNewAppPopup(app);
    }

    /**
     * A null presenter throws NullPointerException here instead of failing at a later callback.
     */
    @Override public void setPresenter(UserProfileContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Called from the edit button; starts ProfileActivity with no extras.
     */
    @Override public void showProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void setNoInterestsLabelStatus(boolean show) {
        tvNoInterests.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addViewToInterestsLayout(View v) {
        mInterestsLayout.addView(v);
    }

    @Override
    public void addViewToInterestsLayout(View v, int index) {
        mInterestsLayout.addView(v, index);
    }

    @Override
    public void populateFavApps(ArrayList<Application> apps) {

    }

    @Override
    public void setFavAppsProgressStatus(boolean show) {

    }

    @Override
    public void setFavAppsTabStatus(boolean activated) {

    }

    @Override
    public void setFavAppsTabTextStatus(boolean activated) {

    }

    /**
     * Returns the last filter applied, or TODAY if none was applied since the own-profile branch
     * set it.
     */
    @Override
    public DateFilter getCurrentDateFilter() {
        return mCurrentFilter;
    }

    /**
     * Builds the list for the current Fun/Other side. The group comes from the first local
     * UserApplication for each usage's package, else from TrendsPresenter.sUserApplications, and
     * when that list is null or empty every usage is kept. Example, showing Fun: A (group 1, 10),
     * B (group 2, 5) and C (no local row, static list empty, 3) lists A and C, and sTotalTimeSpent
     * ends at 18.
     */
    @Override
    public void filterUsageData(final DateFilter filter) {
        // Reset first, because the loop below adds to this shared static total.
        UserProfilePresenter.sTotalTimeSpent = 0;

        ArrayList<Usage> usages = mPresenter.getUsageDataOfDateFilter(filter);
        ArrayList<Usage> filteredUsages = new ArrayList<>();
        for (Usage u : usages) {
            List<UserApplication> uApps = UserApplication.find(UserApplication.class, "application_package = ?", u.getApplicationPackage());
            if (!uApps.isEmpty()) {
                Log.d("UserProfileActivity", "found UserApplication with package " + u.getApplicationPackage());
                // Keeps group 2 while isShowingOtherApps is true and group 1 otherwise; checkUsage
                // is requested for a kept usage only when online.
                if (uApps.get(0).getGroupId() == (isShowingOtherApps ? 2 : 1)) {
                    filteredUsages.add(u);

                    if (Utility.isInternetOn(this)) {
                        mPresenter.checkUsage(u);
                    }
                }
            } else {
                Log.d("UserProfileActivity", "No UserApplication found with package " + u.getApplicationPackage());
                // Fallback when the package has no local row: a match in the presenter's static
                // list decides the group, and the loop stops at the first match.
                if (TrendsPresenter.sUserApplications != null && !TrendsPresenter.sUserApplications.isEmpty()) {
                    for (UserApplication uApp : TrendsPresenter.sUserApplications) {
                        if (uApp.getApplicationPackage().equals(u.getApplicationPackage()) &&
                                uApp.getGroupId() == (isShowingOtherApps ? 2 : 1)) {
                            Log.d("UserProfileActivity", "found UserApplication with package " + u.getApplicationPackage() + " in TrendsPresenter.sUserApplications");

                            filteredUsages.add(u);
                            mPresenter.checkUsage(u);
                            break;
                        }
                    }
                } else {
                    // With no grouping data at all, every usage is shown.
                    Log.d("UserProfileActivity", "New user, showing all usages ...");
                    filteredUsages.add(u);

                    if (Utility.isInternetOn(this)) {
                        mPresenter.checkUsage(u);
                    }
                }
            }
            // Every usage's duration is added, including those left out of filteredUsages.
            UserProfilePresenter.sTotalTimeSpent += u.getDuration();
        }
        // Stored before startCheckingApplications so the check receives the filter just applied.
        mCurrentFilter = filter;
        // Runs only while MainActivity.sCheckedApps is false; pull-to-refresh and onResume clear
        // it.
        if (Utility.isInternetOn(this) && !MainActivity.sCheckedApps) {
            mPresenter.startCheckingApplications(mCurrentFilter);
        }
        // orderDataByTimeSpent receives the same list that showUsages displays next, so any
        // ordering has to happen on that list.
        mPresenter.orderDataByTimeSpent(filteredUsages);
        showUsages(filteredUsages);
        // Stops any refresh spinner once the list has been handed to the adapter.
        srlUsage.setRefreshing(false);
        changeTimeLabel();
    }

    /**
     * Shows the "no apps" message exactly when the list is empty, and hands the list to the
     * adapter as its new dataset.
     */
    @Override
    public void showUsages(ArrayList<Usage> usageList) {
        Log.d("UserProfileActivity", "usageList size: " + usageList.size());
        tvNoAppsMessage.setVisibility(usageList.isEmpty() ? View.VISIBLE : View.GONE);
        mTrendsAdapter.setDataset(usageList);
        mTrendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeTimeLabel() {
        switch (mCurrentFilter) {
            case TODAY:
                getString(R.string.today);
                break;
            case MONTH:
                getString(R.string.month);
                break;
            case ALL:
                getString(R.string.all);
                break;
        }
    }

    /**
     * Asks how to classify a newly seen app. It marks the app as shown in the queue, fills the
     * shared popup layout, rewires both buttons for this app and shows the popup centred.
     * Dismissing it moves on to the next queued app.
     */
    @Override
    public void showNewAppPopup(final Application app) {
        Log.d("UserProfileActivity", "showing " + app.getName() + " popup...");
        mAppsToAskAbout.put(app, true);

        ImageView ivAppIcon = mLayoutNewApp.findViewById(R.id.popup_new_app_icon);

        // The installed app's icon is used when the package manager has it. Any exception, such as
        // the package not being installed, falls back to loading app.getIcon() with Picasso.
        try {
            Drawable icon = getPackageManager().getApplicationIcon(app.getPackageName());
            ivAppIcon.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
            PicassoProvider.get().load(app.getIcon()).into(ivAppIcon);
        }

        TextView tvQuestion = mLayoutNewApp.findViewById(R.id.popup_new_app_name);
        // The prompt is the localized text followed directly by the app name and "?".
        tvQuestion.setText(getString(R.string.how_would_you_classify) + app.getName() + "?");

        Button btnFun = mLayoutNewApp.findViewById(R.id.popup_new_app_fun);
        btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons need at least one local UserApplication row for this package, or
                // get(0) throws. The first row's group is set to 1 (Fun) and saved locally before
                // the server is told.
                UserApplication uApp = UserApplication.find(UserApplication.class,
                        "application_package = ?", app.getPackageName())
                        .get(0);
                uApp.setGroupId(1L);
                uApp.save();

                // The update is sent asynchronously with the session headers and an empty last
                // argument. A response body is only logged and a failure is ignored, so the local
                // change stays either way.
                MainActivity.sUserApplicationService
                        .updateUserApplication(
                                SessionUtils.getInstance().getHeaders(),
                                MainActivity.sUser.getRemoteId(),
                                app.getPackageName(),
                                uApp.getGroupId(),
                                "")
                        .enqueue(new Callback<ResponseBody>() {
                            @Override public void onResponse(Call<ResponseBody> call,
                                                             Response<ResponseBody> response) {
                                if (response.body() != null) {
                                    try {
                                        Log.d("UserProfileActivity", "userApplication update response: "
                                                + response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });

                // Dismissing fires the dismiss listener, which opens the next queued app if any.
                mPopupWindow.dismiss();
            }
        });

        Button btnOther = mLayoutNewApp.findViewById(R.id.popup_new_app_other);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserApplication uApp = UserApplication.find(UserApplication.class,
                        "application_package = ?", app.getPackageName())
                        .get(0);
                // Same as the Fun button but with group 2 (Other).
                uApp.setGroupId(2L);
                uApp.save();

                MainActivity.sUserApplicationService
                        .updateUserApplication(
                                SessionUtils.getInstance().getHeaders(),
                                MainActivity.sUser.getRemoteId(),
                                app.getPackageName(),
                                uApp.getGroupId(),
                                "")
                        .enqueue(new Callback<ResponseBody>() {
                            @Override public void onResponse(Call<ResponseBody> call,
                                                             Response<ResponseBody> response) {
                                if (response.body() != null) {
                                    try {
                                        Log.d("UserProfileActivity", "userApplication update response: "
                                                + response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });
                mPopupWindow.dismiss();
            }
        });

        // Replaced on every call. Example: with A shown (true) and B and C waiting (false),
        // dismissing A's popup shows B, and dismissing B's shows C.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The next entry still marked false is passed to showNewAppPopup, which marks it
                // true; its own dismissal goes on with the rest.
                for (Map.Entry<Application, Boolean> entry : mAppsToAskAbout.entrySet()) {
                    // Entries marked true are skipped, so no app is asked about twice unless it is
                    // queued again.
                    if (entry.getValue().equals(false)) {
                        showNewAppPopup(entry.getKey());
                        break;
                    }
                }
            }
        });

        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Shown centred in the window, 10 pixels below centre.
        mPopupWindow.showAtLocation(mLayoutNewApp, Gravity.CENTER, 0, 10);
    }

    /**
     * Shows or hides the "no usage data" layout, whose button opens showInstructionalDialog.
     */
    @Override
    public void showUsageDataWarning(boolean show) {
        noUsageDataLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
