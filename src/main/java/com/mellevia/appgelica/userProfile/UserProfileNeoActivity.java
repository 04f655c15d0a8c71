/*
 * Shows a user's profile screen, either for the signed-in user or for another user. The signed-in
 * user is read from the local database by the "userId" value in the "preferences" shared
 * preferences, and another user arrives as a parcelable "user" extra. onCreate binds the views and
 * creates a UserProfilePresenter that calls back into this activity through
 * UserProfileContract.View. It then branches on whether the shown user's remote id equals the
 * signed-in user's, wiring edit, settings and usage popups in one case and a chat button in the
 * other. onResume refills the name, age, gender, place and picture each time the screen returns.
 * Usage data goes from the presenter through filterUsageData, which keeps one app group, then to
 * orderDataByTimeSpent, and comes back through showUsages.
 */
package com.mellevia.appgelica.userProfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nekocode.badge.BadgeDrawable;

import com.bumptech.glide.Glide;
import com.facebook.Profile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.discover.DiscoverPresenter;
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
import com.mellevia.appgelica.trends.DateFilter;
import com.mellevia.appgelica.trends.QualificationAdapter;
import com.mellevia.appgelica.trends.TrendsAdapter;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Activity side of UserProfileContract: the presenter drives it through the View methods, and its
 * public static fields hold state for the current screen and popup, which each new screen or sheet
 * overwrites.
 */
public class UserProfileNeoActivity extends AppCompatActivity implements UserProfileContract.View {

    /**
     * Signed-in user, looked up by the stored "userId" preference with 0 as the default, and
     * compared by remote id with sUser to decide whose profile this is.
     */
    private UserL mUser;
    private FacebookUser mFacebookUser;

    /**
     * User whose profile is displayed; set in onCreate and again on every onResume, and read by
     * the click listeners when they run, not when they were created.
     */
    public static UserL sUser;
    /**
     * Emptied each time showPopupWindow opens a sheet.
     */
    public static ArrayList<Label> sAppOrUserLabels;
    SharedPreferences sharedPreferences;

    @BindView(R.id.user_profile_user_info)
    LinearLayout llUserInfo;
    @BindView(R.id.user_profile_fav_apps)
    LinearLayout llFavApps;
    @BindView(R.id.user_profile_info_layout)
    LinearLayout llInfoLayout;
    @BindView(R.id.user_profile_info_header_layout)
    LinearLayout llInfoHeaderLayout;
    @BindView(R.id.user_profile_fav_apps_layout)
    FlowLayout flFavAppsLayout;

    @BindView(R.id.user_profile_user_info_tv)
    TextView tvUserInfo;
    @BindView(R.id.user_profile_fav_apps_tv)
    TextView tvFavApps;
    @BindView(R.id.user_profile_fav_apps_progress_bar)
    ProgressBar pbFavApps;
    @BindView(R.id.user_profile_name)
    TextView tvName;
    @BindView(R.id.user_profile_age)
    TextView tvAge;
    @BindView(R.id.user_profile_gender)
    TextView tvGender;
    @BindView(R.id.user_profile_place)
    TextView tvPlace;
    @BindView(R.id.user_profile_photos)
    TextView tvPhotos;
    @BindView(R.id.user_profile_edit)
    TextView tvEdit;
    @BindView(R.id.user_profile_active)
    TextView tvActive;
    @BindView(R.id.user_profile_picture)
    ImageView ivPicture;
    @BindView(R.id.user_profile_settings)
    ImageView ivSettings;
    @BindView(R.id.user_profile_chat)
    Button btnChat;

    @BindView(R.id.user_profile_user_info_divider)
    View vUserInfoDivider;
    @BindView(R.id.user_profile_fav_apps_divider)
    View vFavAppsDivider;

    @BindView(R.id.user_profile_fav_apps_scrollview)
    ScrollView svFavApps;
    /**
     * Chooses the usage group filterUsageData keeps: true keeps group 2, false keeps group 1.
     */
    public static boolean isShowingOtherApps;
    /**
     * Qualifications being edited in the open bottom sheet; the same list instance is handed to
     * QualificationAdapter, so adding here changes what the adapter shows after
     * notifyDataSetChanged.
     */
    public static ArrayList<Qualification> sQualifications;
    /**
     * Add button of the current sheet; hidden once three qualifications exist or when there is no
     * connection.
     */
    public static Button sBtnAddQualification;
    /**
     * Count shown as a number badge by updateFunBadge when above zero.
     */
    public static int sFunQty;
    /**
     * Count shown as a number badge by updateOtherBadge when above zero.
     */
    public static int sOtherQty;
    /**
     * Replaced by a new empty list in every onCreate.
     */
    public static ArrayList<ImageView> galleryImages;

    private ArrayList<Usage> mAllUsages;
    private ArrayList<Usage> mDayUsages;
    private ArrayList<Usage> mMonthUsages;
    /**
     * Last filter applied; set by filterUsageData and, for the own profile, to ALL in onCreate;
     * returned by getCurrentDateFilter.
     */
    private DateFilter mCurrentFilter;
    private TrendsAdapter mTrendsAdapter;
    /**
     * Focusable popup that shows mLayoutNewApp; created only on the own-profile path, so the
     * new-app methods rely on that path having run.
     */
    private PopupWindow mPopupWindow;
    private View mLayoutNewApp;
    /**
     * Apps waiting for a fun/other choice: false means queued and not yet shown, true means its
     * popup has already been shown.
     */
    private Map<Application, Boolean> mAppsToAskAbout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;

    private UserProfileContract.Presenter mPresenter;
    private UsersService mUsersService;
    /**
     * Set by populateFavApps and read only when the favorite apps tab is clicked.
     */
    private ArrayList<Application> mFavoriteApps;

    AdRequest adRequest;

    /**
     * True when the shown user is not the signed-in one; decides how onResume reloads sUser and
     * what the gallery's "fromUser" extra says.
     */
    private boolean isOtherUser = false;

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.userProfile.UserProfileNeoActivity");
        // The language setting is applied before super.onStart so the resources resolved from here
        // on use it.
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.userProfile.UserProfileNeoActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_new);

        Toolbar toolbar = findViewById(R.id.user_profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");

        // Binding must follow setContentView, since the annotated fields are looked up in the
        // inflated layout and stay null until this call.
        ButterKnife.bind(this);

        // One 100 ms fade is shared by both tab listeners for the swap inside the header layout.
        final Transition fade = new Fade();
        fade.setDuration(100);

        this.sharedPreferences = this.getSharedPreferences("preferences", MODE_PRIVATE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Without a connection the service is never created and mUsersService stays null.
        if (Utility.isInternetOn(UserProfileNeoActivity.this))
            mUsersService = RetrofitClient.getInstance().create(UsersService.class);

        galleryImages = new ArrayList<>();

        mUser = UserL.findById(UserL.class, this.sharedPreferences.getLong("userId", 0));
        // An explicit "user" extra takes precedence; otherwise the signed-in user is shown.
        sUser = getIntent().hasExtra("user") ? getIntent().getExtras().getParcelable("user") : mUser;
        // A zero remote id is replaced by the local id so later calls keyed by remote id get a
        // non-zero value.
        if (sUser != null && sUser.getRemoteId() == 0L)
            sUser.setRemoteId(sUser.getId());

        // The presenter must exist before start and the load calls below; setPresenter rejects
        // null.
        setPresenter(new UserProfilePresenter(this, this));
        mPresenter.start();

        // Favorite apps reach this view only through populateFavApps, which stores them until the
        // tab is clicked.
        mPresenter.loadFunApps(sUser.getRemoteId());

        // Switches to the info tab only when it is hidden, so a second click on the active tab
        // does nothing; the visibility and colour changes run as one delayed fade.
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llInfoLayout.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(llInfoHeaderLayout, fade);
                    svFavApps.setVisibility(View.GONE);
                    llInfoLayout.setVisibility(View.VISIBLE);
                    tvFavApps.setTextColor(ResourcesCompat.getColor(getResources(), R.color.pinkish_grey, null));
                    vFavAppsDivider.setVisibility(View.GONE);
                    vUserInfoDivider.setVisibility(View.VISIBLE);
                    tvUserInfo.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                }
            }
        });

        // Switching to the favorite apps tab rebuilds the flow layout from mFavoriteApps each
        // time; removeAllViews comes first so icons from an earlier switch are not added twice.
        llFavApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (svFavApps.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(llInfoHeaderLayout, fade);
                    llInfoLayout.setVisibility(View.GONE);
                    svFavApps.setVisibility(View.VISIBLE);
                    tvUserInfo.setTextColor(ResourcesCompat.getColor(getResources(), R.color.pinkish_grey, null));
                    vUserInfoDivider.setVisibility(View.GONE);
                    vFavAppsDivider.setVisibility(View.VISIBLE);
                    tvFavApps.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                    flFavAppsLayout.removeAllViews();
                    for (final Application app : mFavoriteApps) {
                        final View favAppView = getLayoutInflater().inflate(R.layout.fav_app, null);
                        favAppView.setClickable(true);
                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so the spacing between icons varies with screen
                        // density.
                        params.setMargins(15, 10, 15, 10);
                        favAppView.setLayoutParams(params);

                        ImageView favAppIcon = favAppView.findViewById(R.id.fav_app_icon);
                        String icon = app.getIcon_72();
                        Glide.with(UserProfileNeoActivity.this)
                                .load(icon)
                                .into(favAppIcon);

                        favAppView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent anotherAppIntent = new Intent(UserProfileNeoActivity.this, ApplicationOverviewActivity.class);
                                // The Application is wrapped in an ApplicationC for the extra that
                                // ApplicationOverviewActivity reads.
                                anotherAppIntent.putExtra("application", new ApplicationC(app));
                                startActivity(anotherAppIntent);
                            }
                        });
                        flFavAppsLayout.addView(favAppView);

                    }
                }

            }
        });

        // Equal remote ids mean the signed-in user is viewing their own profile, which gets the
        // edit, settings and usage features; otherwise the chat path is taken.
        if (sUser.getRemoteId() == mUser.getRemoteId()) {
            DiscoverActivity.sendEvent(this, 32);
            if (Profile.getCurrentProfile() != null) {
                // Takes the first stored FacebookUser whose facebook_id matches the current
                // Facebook profile, if any.
                List<FacebookUser> list = FacebookUser.find(FacebookUser.class, "facebook_id = ?", Profile.getCurrentProfile().getId());
                if (list != null && list.size() > 0)
                    mFacebookUser = list.get(0);
            }
            // The local record replaces any copy that came in the extra, so the rest of this
            // branch uses the stored user.
            sUser = mUser;

            Log.d("UserProfileNeoActivity", "this user remote id: " + sUser.getRemoteId());
            tvPhotos.setVisibility(View.GONE);
            tvActive.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
            ivSettings.setVisibility(View.VISIBLE);
            btnChat.setVisibility(View.GONE);
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProfile();
                }
            });
            ivSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system screen where usage access is granted.
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
            });

            // Loads picture index 0 for the user's remote id into the profile image.
            mPresenter.loadStoragePicture(sUser.getRemoteId(), 0, ivPicture);

            // The queue of new apps that the application check finds, and the usages it orders
            mAppsToAskAbout = new HashMap<>();
            mLayoutNewApp = getLayoutInflater().inflate(R.layout.popup_new_app, null);
            mPopupWindow = new PopupWindow(mLayoutNewApp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The adapter starts with an empty list; showUsages later replaces its dataset.
            mTrendsAdapter = new TrendsAdapter(this, new ArrayList<Usage>(), null);

            // filterUsageData also stores ALL as the current filter, so the assignment below sets
            // the same value.
            filterUsageData(DateFilter.ALL);

            isShowingOtherApps = false;

            mCurrentFilter = DateFilter.ALL;
        } else {
            DiscoverActivity.sendEvent(this, 43);
            isOtherUser = true;
            ivPicture.setImageDrawable(null);
            // For another user, the local id stands in for the key whenever the remote id is zero.
            mPresenter.loadStoragePicture(sUser.getRemoteId() == 0 ? sUser.getId() : sUser.getRemoteId(), 0, ivPicture);
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chatIntent = new Intent(UserProfileNeoActivity.this, ChatActivity.class);
                    // The shown user is passed whole as the chat's "receiver" extra.
                    chatIntent.putExtra("receiver", sUser);
                    startActivity(chatIntent);
                }
            });
        }

        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery opens only when local UserPhoto rows exist for the shown user's
                // remote id; the empty string concatenation turns the long into the query's string
                // argument.
                if (!UserPhoto.find(UserPhoto.class, "user_id = ?", "" + sUser.getRemoteId()).isEmpty()) {
                    DiscoverActivity.sendEvent(UserProfileNeoActivity.this, 40);
                    Intent intent = new Intent(UserProfileNeoActivity.this, GalleryNeoActivity.class);
                    // True when viewing one's own profile.
                    intent.putExtra("fromUser", !isOtherUser);
                    intent.putExtra("user", sUser);
                    startActivity(intent);
                } else {
                    Utility.showToast(UserProfileNeoActivity.this, getString(R.string.no_photo_available), Toast.LENGTH_SHORT);
                }
            }
        });

        MobileAds.initialize(this, getString(R.string.ads_app_id));

        adRequest = new AdRequest.Builder()
                .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen instead of going to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            Log.d("UserProfileNeoActivity", "pressed back");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d("UserProfileNeoActivity", "pressed back");
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.userProfile.UserProfileNeoActivity");
        super.onResume();

        // The signed-in user is reloaded on every resume so edits made on the profile screen show
        // up; another user is taken from the extra again, as a profile opened from this one may
        // have replaced the shown user.
        if (!isOtherUser) {
            // The own profile is reloaded from the database on each resume, so changes saved
            // elsewhere show when the user comes back.
            sUser = UserL.findById(UserL.class, this.sharedPreferences.getLong("userId", 0));
        } else {
            // For another user the intent extra is read again, and the zero remote id case is
            // handled as in onCreate.
            sUser = getIntent().getExtras().getParcelable("user");
            if (sUser.getRemoteId() == 0L)
                sUser.setRemoteId(sUser.getId());
        }

        // A gender placeholder is set before the remote load so an earlier picture does not stay
        // while it runs; any gender other than "male" gets the female placeholder, and the same
        // rule picks the strings and colour below.
        ivPicture.setImageDrawable(ContextCompat.getDrawable(this, sUser.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced));
        mPresenter.loadStoragePicture(sUser.getRemoteId(), 0, ivPicture);
        tvName.setText(sUser.getName());
        // The number is concatenated with the resource text, e.g. age 25 gives "25" followed by
        // the years_old string.
        tvAge.setText(sUser.getAge() + getString(R.string.years_old));
        tvGender.setText(getString(sUser.getGender().equals("male") ? R.string.male : R.string.female));
        // Falls back to the country when no city is stored.
        tvPlace.setText(sUser.getCity() == null ? sUser.getCountry() : sUser.getCity());
        btnChat.setText(getString(sUser.getGender().equals("male") ? R.string.message_him : R.string.message_her));
        btnChat.setBackgroundColor(ResourcesCompat.getColor(getResources(), sUser.getGender().equals("male") ? R.color.indigo_blue : R.color.berry, null));

        // When usage access is missing and the main user is known, false is written under that
        // user's remote id in the usage-permission reference.
        if (!Utility.usagePermissionIsGranted(this) && MainActivity.sUser != null)
            DiscoverActivity.sUsagePermissionRef.child("" + MainActivity.sUser.getRemoteId()).setValue(false);

        Log.d("UserProfileNeoActivity", "user: " + sUser.toString());
    }

    /**
     * Opens a bottom sheet for one app where up to three qualifications can be added, plus a
     * shortcut to the app's overview screen.
     */
    public void showPopupWindow(final ApplicationC application) {
        Log.d("UserProfileNeoActivity", "trying to show popup window of " + application.getName());

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflates the sheet layout with the popup_1 view from this activity as the parent, if
        // that view exists.
        View popupView = layoutInflater.inflate(R.layout.popup_window, findViewById(R.id.popup_1));

        final BottomSheetDialog bsd = new BottomSheetDialog(UserProfileNeoActivity.this);
        bsd.setContentView(popupView);

        TextView popupAppName = popupView.findViewById(R.id.popup_application);
        popupAppName.setText(application.getName());

        // Both static lists are reset on every call, so each sheet starts empty and the size check
        // after the click listener never hides the button when the sheet opens.
        sQualifications = new ArrayList<>();
        sAppOrUserLabels = new ArrayList<>();

        final QualificationAdapter qualificationsAdapter = new QualificationAdapter(UserProfileNeoActivity.this, application, sQualifications);
        final RecyclerView qualificationsRecycler = popupView.findViewById(R.id.task_app_qualifications);
        qualificationsRecycler.setHasFixedSize(true);
        qualificationsRecycler.setLayoutManager(new LinearLayoutManager(UserProfileNeoActivity.this));
        qualificationsRecycler.setAdapter(qualificationsAdapter);

        sBtnAddQualification = popupView.findViewById(R.id.popup_label_btn_add);
        // Adding is refused with a toast while the last entry has no label id, so one entry must
        // be filled before the next. Example: with two entries whose last has a label id, a click
        // adds a third, the size reaches 3 and the button hides; a fourth click cannot happen
        // while hidden, and the size check still guards it.
        sBtnAddQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sUser != null) {
                    if (sQualifications.size() < 3) {
                        if (sQualifications.size() > 0 && sQualifications.get(sQualifications.size() - 1).getLabelId() == null) {
                            Utility.showToast(UserProfileNeoActivity.this, getString(R.string.qualifications_adding_restriction), Toast.LENGTH_SHORT);
                        } else {
                            // New entries carry the shown user's remote id, the app's package
                            // name, 2L and no label yet.
                            Qualification newQualification = new Qualification(sUser.getRemoteId(), application.getPackageName(), 2L, null);
                            sQualifications.add(newQualification);
                            qualificationsAdapter.notifyDataSetChanged();
                            if (sQualifications.size() == 3)
                                sBtnAddQualification.setVisibility(View.GONE);
                        }
                    } else {
                        Utility.showToast(UserProfileNeoActivity.this, getString(R.string.qualifications_restriction), Toast.LENGTH_LONG);
                    }
                }
            }
        });

        // The add button appears only with a connection.
        sBtnAddQualification.setVisibility(Utility.isInternetOn(UserProfileNeoActivity.this) ? View.VISIBLE : View.GONE);
        if (sQualifications.size() == 3)
            sBtnAddQualification.setVisibility(View.GONE);

        ImageButton btnAppShortcut = popupView.findViewById(R.id.popup_app_shortcut);
        btnAppShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscoverActivity.sendEvent(UserProfileNeoActivity.this, 6);
                Intent anotherAppIntent = new Intent(UserProfileNeoActivity.this, ApplicationOverviewActivity.class);
                anotherAppIntent.putExtra("application", application);
                startActivity(anotherAppIntent);
                // The sheet is closed after starting the overview screen, so returning does not
                // show it again.
                bsd.dismiss();
            }
        });

        bsd.show();
    }

    /**
     * Explains the usage access permission in a non-cancelable dialog whose only button opens the
     * usage access settings, with an animation picked by device maker.
     */
    public void showInstructionalDialog() {
        mFirebaseAnalytics.logEvent("access_appdata_ask", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.permission)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                });

        View view = getLayoutInflater().inflate(R.layout.popup_instruction, null);
        final ImageView ivAnimation = view.findViewById(R.id.popup_instruction_animation);
        // The lowercased manufacturer selects the animation: "samsung" and "lge" have their own,
        // and every other value gets the generic one.
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "samsung":
                ivAnimation.setBackgroundResource(R.drawable.ins_samsung);
                break;
            case "lge":
                ivAnimation.setBackgroundResource(R.drawable.ins_lg);
                break;
            default:
                ivAnimation.setBackgroundResource(R.drawable.ins_other);
                break;
        }
        // Starting is posted so it runs once the view is attached to a window, when starting an
        // AnimationDrawable takes effect; the cast assumes each chosen background is an animation
        // drawable.
        ivAnimation.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable)ivAnimation.getBackground()).start();
            }
        });


        AlertDialog dialog = builder.create();
        // The custom view is set on the built dialog before show, below the title and the OK
        // button.
        dialog.setView(view);
        dialog.show();
    }

    @Override
    public void updateFunBadge() {
        // Builds a tab label with the fun apps text and, when sFunQty is above zero, a number
        // badge at its right edge.
        TextView tvCustomTab = (TextView) LayoutInflater.from(this).inflate(R.layout.cv_tab, null);
        tvCustomTab.setText(getString(R.string.fun_apps));
        tvCustomTab.setGravity(Gravity.CENTER);

        if (sFunQty > 0) {
            Drawable badge = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(sFunQty)
                    .build();
            tvCustomTab.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
        }
    }

    @Override
    public void updateOtherBadge() {
        // Same as updateFunBadge, but uses the other apps text and sOtherQty.
        TextView tvCustomTab = (TextView) LayoutInflater.from(this).inflate(R.layout.cv_tab, null);
        tvCustomTab.setText(getString(R.string.other_apps));
        tvCustomTab.setGravity(Gravity.CENTER);

        if (sOtherQty > 0) {
            Drawable badge = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(sOtherQty)
                    .build();
            tvCustomTab.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
        }
    }

    @Override
    public void addNewAppToPopupQueue(Application application) {
        Log.d("UserProfileNeoActivity", "adding " + application.getName() + " to queue...");
        Log.d("UserProfileNeoActivity", "popupWindow is showing? " + mPopupWindow.isShowing());
        // Only queues the app; popups are shown by showNewAppPopup and by its dismiss listener,
        // and queuing an app already present resets it to false.
        mAppsToAskAbout.put(application, false);
    }

    @Override
    public void setPresenter(UserProfileContract.Presenter presenter) {
        // checkNotNull throws a NullPointerException for a null presenter, so mPresenter is never
        // set to null here.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showProfile() {
        DiscoverActivity.sendEvent(this, 33);
        // Besides the event, increments the "edit" counter under the profile stats reference
        // before opening the editor.
        DiscoverActivity.incrementStat(DiscoverActivity.sStatsProfileRef.child("edit"));

        startActivity(new Intent(UserProfileNeoActivity.this, ProfileActivity.class));
    }

    @Override
    public void setFavAppsProgressStatus(boolean isActive) {
        pbFavApps.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFavAppsTabStatus(boolean isEnabled) {
        // Disabling the tab stops its click listener from firing.
        llFavApps.setEnabled(isEnabled);
    }

    @Override
    public void setFavAppsTabTextStatus(boolean isVisible) {
        tvFavApps.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addViewToInterestsLayout(View interest) {
    }

    @Override
    public void addViewToInterestsLayout(View interest, int index) {
    }

    @Override
    public void setNoInterestsLabelStatus(boolean isVisible) {
    }

    @Override
    public void populateFavApps(ArrayList<Application> apps) {
        // Only the reference is stored; the icons are built on the next tab click.
        mFavoriteApps = apps;
    }

    @Override
    public DateFilter getCurrentDateFilter() {
        return mCurrentFilter;
    }

    @Override
    public void filterUsageData(DateFilter filter) {
        // Rebuilds the visible usage list for a date filter. The presenter's total time is reset
        // first, then each usage is kept when its app belongs to the selected group. Example: a
        // usage whose local UserApplication has group 1 is kept while isShowingOtherApps is false
        // and is sent to checkUsage when online. With no local record and no cached list it is
        // always kept. With a cached list it is kept only on a package and group match.
        UserProfilePresenter.sTotalTimeSpent = 0;
        ArrayList<Usage> allUsageData = mPresenter.getUsageDataOfDateFilter(filter);
        ArrayList<Usage> filteredData = new ArrayList<>();
        if (allUsageData != null) {
            for (Usage currentUsage : allUsageData) {
                // Group 1 holds the fun apps, group 2 the other apps
                List<UserApplication> userApplications = UserApplication.find(UserApplication.class, "application_package = ?", currentUsage.getApplicationPackage());
                if (!userApplications.isEmpty()) {
                    Log.d("UserProfileNeoActivity", "found UserApplication with package " + currentUsage.getApplicationPackage());
                    // Only the first stored record for a package decides its group.
                    if (userApplications.get(0).getGroupId() == (isShowingOtherApps ? 2 : 1)) {
                        filteredData.add(currentUsage);
                        if (Utility.isInternetOn(UserProfileNeoActivity.this)) {
                            mPresenter.checkUsage(currentUsage);
                        }
                    }
                } else {
                    Log.d("UserProfileNeoActivity", "No UserApplication found with package " + currentUsage.getApplicationPackage());

                    // With no cached user applications, every usage without a local record is kept
                    // whatever its group.
                    if (DiscoverPresenter.sUserApplications == null || DiscoverPresenter.sUserApplications.isEmpty()) {
                        Log.d("UserProfileNeoActivity", "New user, showing all usages ...");
                        filteredData.add(currentUsage);
                        if (Utility.isInternetOn(UserProfileNeoActivity.this)) {
                            mPresenter.checkUsage(currentUsage);
                        }
                    } else {
                        // The loop stops at the first matching cached entry, so a usage is added
                        // at most once.
                        for (UserApplication app : DiscoverPresenter.sUserApplications) {
                            if (app.getApplicationPackage().equals(currentUsage.getApplicationPackage())
                                    && app.getGroupId() == (isShowingOtherApps ? 2 : 1)) {
                                Log.d("UserProfileNeoActivity", "found UserApplication with package " + currentUsage.getApplicationPackage() + " in DiscoverPresenter.sUserApplications");
                                filteredData.add(currentUsage);
                                mPresenter.checkUsage(currentUsage);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The filter is recorded before ordering, so getCurrentDateFilter reports it during the
        // presenter calls below.
        mCurrentFilter = filter;

        // The application check starts only with a connection and while MainActivity.sCheckedApps
        // is false.
        if (Utility.isInternetOn(UserProfileNeoActivity.this) && !MainActivity.sCheckedApps) {
            mPresenter.startCheckingApplications(filter);
        }

        // Ordering by time spent is left to the presenter.
        mPresenter.orderDataByTimeSpent(filteredData);
    }

    @Override
    public void showUsages(ArrayList<Usage> usageList) {
        Log.d("UserProfileNeoActivity", "usageList size: " + usageList.size());
        // The adapter's data is replaced, not merged, and then fully redrawn.
        mTrendsAdapter.setDataset(usageList);
        mTrendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUsageDataWarning(boolean isShown) {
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
            default:
                break;
        }
    }

    @Override
    public void showNewAppPopup(final Application application) {
        Log.d("UserProfileNeoActivity", "showing " + application.getName() + " popup...");
        // The app is marked shown before displaying, so the dismiss listener will not pick it
        // again.
        mAppsToAskAbout.put(application, true);

        ImageView ivAppIcon = mLayoutNewApp.findViewById(R.id.popup_new_app_icon);
        try {
            // Uses the installed app's icon; when that lookup throws, for example because the
            // package is not installed, the remote icon is loaded with Glide.
            Drawable icon = getPackageManager().getApplicationIcon(application.getPackageName());
            ivAppIcon.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
            Glide.with(UserProfileNeoActivity.this).load(application.getIcon()).into(ivAppIcon);
        }
        TextView tvAppName = mLayoutNewApp.findViewById(R.id.popup_new_app_name);
        // The prompt is the resource text, the app name and a question mark joined directly.
        tvAppName.setText(getString(R.string.how_would_you_classify) + application.getName() + "?");
        Button btnFun = mLayoutNewApp.findViewById(R.id.popup_new_app_fun);
        btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fun is stored as group 1 on the first UserApplication for the package;
                // dismissing then moves the queue on through the listener.
                UserApplication userApplication = UserApplication.find(UserApplication.class, "application_package = ?", application.getPackageName()).get(0);
                userApplication.setGroupId(1L);
                userApplication.save();
                mPopupWindow.dismiss();
            }
        });
        Button btnOther = mLayoutNewApp.findViewById(R.id.popup_new_app_other);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the fun button, but stores group 2.
                UserApplication userApplication = UserApplication.find(UserApplication.class, "application_package = ?", application.getPackageName()).get(0);
                userApplication.setGroupId(2L);
                userApplication.save();
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss, shows a popup for the next app still marked false. Each call
                // re-registers this listener, which continues the queue one app at a time.
                for (Map.Entry<Application, Boolean> appEntry : mAppsToAskAbout.entrySet()) {
                    // HashMap keeps no insertion order, so the next app asked about is whichever
                    // false entry the iteration reaches first, not necessarily the earliest
                    // queued.
                    if (appEntry.getValue().equals(false)) {
                        showNewAppPopup(appEntry.getKey());
                        break;
                    }
                }
            }
        });

        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Shows the popup centred on screen, 10 pixels lower, with the dialog animation.
        mPopupWindow.showAtLocation(mLayoutNewApp, Gravity.CENTER, 0, 10);
    }
}
