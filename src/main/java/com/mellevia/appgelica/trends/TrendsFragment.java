/*
 * Drives a screen with two collapsible sections: a list of how long the device's apps were used
 * over a chosen period, split into two tabs by each app's stored group, and a "discover" list
 * loaded under a set of toggleable filters. onViewCreated builds both adapters, wires every
 * button, tab and swipe listener, restores saved filters from shared preferences, then creates the
 * TrendsPresenter and calls its start. Results come back through the TrendsContract.View methods,
 * such as showUsages, showDiscoverData, the badge updaters and the new-app popup queue. Active
 * discover filters live both in mFilters and in shared-preference flags, and each toggle updates
 * both. Much state is shared through static fields here and on MainActivity and TrendsPresenter,
 * so the order of calls in onResume and onViewCreated matters.
 */
package com.mellevia.appgelica.trends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nekocode.badge.BadgeDrawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.squareup.picasso.provider.PicassoProvider;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.applications.ApplicationFilter;
import com.mellevia.appgelica.applications.ApplicationFilterType;
import com.mellevia.appgelica.dating.DatingActivity;
import com.mellevia.appgelica.games.GamesActivity;
import com.mellevia.appgelica.discover.DiscoverNeoAdapter;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.label.Label;
import com.mellevia.appgelica.model.label.Qualification;
import com.mellevia.appgelica.model.usage.Usage;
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
import java.util.Random;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

import static android.content.Context.LAYOUT_INFLATER_SERVICE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.mellevia.appgelica.main.MainActivity.incrementStat;
import static com.mellevia.appgelica.main.MainActivity.sendEvent;

/**
 * The public static fields below belong to the class, not to one instance. The listeners in this
 * file read and write them, so a newly created fragment starts with whatever values an earlier one
 * left behind unless onViewCreated resets them.
 */
public class TrendsFragment extends Fragment implements TrendsContract.View {
    private static final String TAG = "TrendsFragment";
    /**
     * loadNativeAd stops chaining requests once its counter reaches this value. With 1, each chain
     * makes a single request, whether it succeeds or fails.
     */
    public static final int NUMBER_OF_ADS = 1;
    /**
     * Selects which stored group filterUsageData keeps: false keeps group id 1 (first tab), true
     * keeps group id 2 (second tab). onViewCreated resets it to false and tab selection flips it.
     */
    public static boolean isShowingOtherApps;
    /**
     * Count drawn as a numeric badge on the first tab. updateFunBadge draws the badge only when
     * the count is above 0. The count is zeroed whenever that tab is shown, resumed or refreshed.
     */
    public static int sFunQty;
    /**
     * Count for the second tab's badge. It follows the same rule as sFunQty: a badge only above 0,
     * zeroed when that tab is shown, resumed or refreshed.
     */
    public static int sOtherQty;
    /**
     * Add button of the most recent qualification sheet. showPopupWindow reassigns it each time,
     * so it always points at the latest sheet's button.
     */
    public static Button sBtnAddQualification;
    /**
     * Backing list of the latest sheet's QualificationAdapter. showPopupWindow replaces it with a
     * new list each time. The add button keeps it at three entries or fewer.
     */
    public static ArrayList<Qualification> sQualifications;
    /**
     * Replaced with the labels returned by the label service for the latest sheet's app. It stays
     * the empty list set by showPopupWindow when the device is offline, no user is set, or the
     * request fails.
     */
    public static ArrayList<Label> sAppOrUserLabels;
    private TrendsContract.Presenter mPresenter;
    /**
     * Active discover filters, passed whole to loadDiscoverData on every reload. Dating and games
     * exclude each other: selecting one removes the other's entries first.
     */
    private ArrayList<ApplicationFilter> mFilters;
    /**
     * Built in onViewCreated over mDayUsages. Its data set is later replaced through setDataset in
     * showUsages.
     */
    private TrendsAdapter mTrendsAdapter;
    private DiscoverNeoAdapter mDiscoverAdapter;
    private MoPubRecyclerAdapter mMoPubAdapter;
    /**
     * Period whose usages are on screen. It starts as TODAY and is set at the end of
     * filterUsageData. Tab switches reuse it, and changeTimeLabel turns it into the header text.
     */
    private DateFilter mCurrentFilter;
    /**
     * Day, month and all-time lists. mDayUsages is the TrendsAdapter's initial data set, and
     * refreshUsageLists swaps all three for new empty lists before reloading.
     */
    private ArrayList<Usage> mDayUsages;
    private ArrayList<Usage> mMonthUsages;
    private ArrayList<Usage> mAllUsages;
    /**
     * Queue of apps waiting for a group prompt: false means not yet shown, true means shown. Being
     * a HashMap, it is walked in hash order, not arrival order. Putting a key equal to an existing
     * one overwrites its flag.
     */
    private Map<Application, Boolean> mAppsToAskAbout;
    /**
     * One window reused for every new-app prompt. Its isShowing state decides whether a newly
     * queued app is shown at once or waits for the dismiss chain.
     */
    private PopupWindow mPopupWindow;
    /**
     * Content view inflated once in onViewCreated. showNewAppPopup rebinds its icon, text and
     * buttons for each app it shows.
     */
    private View mLayoutNewApp;
    /**
     * Discover age bounds. They are read from preferences with defaults of 18 and 99, and are kept
     * in step with the age sheet's fields and its apply button.
     */
    private int mAgeFrom;
    private int mAgeTo;
    /**
     * A single bottom sheet shared by the age and gender pickers. showBottomSheet swaps its
     * content and cancel listener each time it is opened.
     */
    private BottomSheetDialog mBsd;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Header of the usage section. Clicking it expands that section, and changeTimeLabel and
     * filterUsageData rewrite its text.
     */
    @BindView(R.id.trends_btn_summary)
    Button btnHeader;
    @BindView(R.id.trends_btn_discover)
    Button btnDiscover;
    @BindView(R.id.trends_sections_explanation)
    TextView tvSectionsExplanation;
    @BindView(R.id.trends_no_apps_message)
    TextView tvNoAppsMessage;
    @BindView(R.id.trends_discover_explanation)
    TextView tvDiscoverExplanation;
    @BindView(R.id.trends_no_data_layout)
    LinearLayout noUsageDataLayout;
    @BindView(R.id.trends_no_data_layout_2)
    LinearLayout noUsageDataLayoutDiscover;
    @BindView(R.id.trends_no_data_btn_settings)
    Button btnUsageDataSettings;
    @BindView(R.id.trends_no_data_btn_settings_2)
    Button btnUsageDataSettingsDiscover;
    /**
     * Opens the period menu. The usage list's scroll listener hides it while the list moves and
     * shows it again once scrolling stops.
     */
    @BindView(R.id.trends_date_filter)
    FloatingActionButton btnDateFilter;
    @BindView(R.id.expandable_layout)
    ExpandableLayout elUsageData;
    @BindView(R.id.expandable_layout_discover)
    ExpandableLayout elDiscover;
    @BindView(R.id.trends_recycler_view)
    RecyclerView rvTrends;
    @BindView(R.id.trends_recycler_view_discover)
    RecyclerView rvDiscover;
    @BindView(R.id.adView)
    AdView mAdView;
    @BindView(R.id.trends_tab_layout)
    TabLayout tlCategories;
    @BindView(R.id.trends_swipe_container)
    SwipeRefreshLayout srlUsage;
    @BindView(R.id.trends_swipe_container_discover)
    SwipeRefreshLayout srlDiscover;
    @BindView(R.id.trends_progress_discover)
    ProgressBar pbDiscover;
    /**
     * The four discover filter buttons. A button's selected state marks its filter as active. The
     * tint is grey when inactive, pink or green for dating or games, and a pressed teal for age
     * and gender.
     */
    @BindView(R.id.trends_discover_filter_dating)
    FloatingActionButton btnDiscoverFilterDating;
    @BindView(R.id.trends_discover_filter_games)
    FloatingActionButton btnDiscoverFilterGames;
    @BindView(R.id.trends_discover_filter_age)
    FloatingActionButton btnDiscoverFilterAge;
    @BindView(R.id.trends_discover_filter_gender)
    FloatingActionButton btnDiscoverFilterGender;
    @BindView(R.id.inner_layout_discover)
    RelativeLayout innerLayoutDiscover;
    /**
     * Ads loading
     */

    private List<NativeAd> mNativeAds = new ArrayList<>();

    private View mRoot;
    /**
     * Tutorial sequence most recently built. Each header click or second-tab selection that
     * triggers a tutorial overwrites it.
     */
    MaterialShowcaseSequence sequence;
    /**
     * Colours resolved in onViewCreated. setThemeColor pairs each dark shade with the status and
     * navigation bars and each base shade with the toolbar and bottom bar. They hold 0 until
     * onViewCreated runs.
     */
    int black;
    int white;
    int pink;
    int pinkDark;
    int amber;
    int amberDark;
    int teal;
    int tealDark;
    int green;
    int greenDark;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public TrendsFragment() {

    }

    /**
     * Creates the fragment without an arguments bundle. All setup happens in onViewCreated.
     */
    public static TrendsFragment newInstance() {
        return new TrendsFragment();
    }

    /**
     * Runs after onViewCreated, so mPresenter and the bound views are already set. It reports a
     * missing usage permission, reloads usages, and zeroes the badge of whichever tab is shown.
     * super.onResume is called last.
     */
    @Override
    public void onResume() {
        // Clearing both flags makes the next load treat usages as stale. filterUsageData starts
        // the presenter's application check only while sCheckedApps is false.
        MainActivity.sLoadedUsages = false;
        MainActivity.sCheckedApps = false;
        if (!Utility.usagePermissionIsGranted(getContext())) {
            if (MainActivity.sUser != null) {
                // The remote id is turned into the child key by string concatenation, so an id of
                // 42 writes false under child "42".
                MainActivity.sUsagePermissionRef.child("" + MainActivity.sUser.getRemoteId()).setValue(false);
            }
            showUsageDataWarning(true);
        } else {
            showUsageDataWarning(false);
        }
        mPresenter.loadUsages();
        srlUsage.setRefreshing(false);
        // Only the visible tab's badge is cleared. The hidden tab keeps its count until it is
        // selected.
        if (isShowingOtherApps) {
            sOtherQty = 0;
            updateOtherBadge();
        } else {
            sFunQty = 0;
            updateFunBadge();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_trends, container, false);
        // Binds every @BindView field to views inside mRoot. All listener setup in onViewCreated
        // depends on this having run first.
        ButterKnife.bind(this, mRoot);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.discover));
        // Colours must be resolved before the theme lines below and before any call to
        // setThemeColor, which reads these fields.
        white = ResourcesCompat.getColor(getResources(), R.color.white, null);
        black = ResourcesCompat.getColor(getResources(), R.color.black, null);
        pink = ResourcesCompat.getColor(getResources(), R.color.material_pink, null);
        pinkDark = ResourcesCompat.getColor(getResources(), R.color.material_pink_dark, null);
        amber = ResourcesCompat.getColor(getResources(), R.color.material_amber, null);
        amberDark = ResourcesCompat.getColor(getResources(), R.color.material_amber_dark, null);
        green = ResourcesCompat.getColor(getResources(), R.color.material_green, null);
        greenDark = ResourcesCompat.getColor(getResources(), R.color.material_green_dark, null);
        teal = ResourcesCompat.getColor(getResources(), R.color.primary, null);
        tealDark = ResourcesCompat.getColor(getResources(), R.color.primary_dark, null);
        // Sets the same teal theme that setThemeColor("none") applies, so the screen starts
        // unfiltered-looking until a restored filter recolours it.
        getActivity().getWindow().setNavigationBarColor(tealDark);
        getActivity().getWindow().setStatusBarColor(tealDark);
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(teal);
        getActivity().findViewById(R.id.bottomBar).setBackgroundColor(teal);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The static flag may still hold true from an earlier instance. Resetting it makes the
        // first filtering keep group 1.
        isShowingOtherApps = false;
        mFilters = new ArrayList<>();
        mCurrentFilter = DateFilter.TODAY;
        mDayUsages = new ArrayList<>();
        mMonthUsages = new ArrayList<>();
        mAllUsages = new ArrayList<>();
        mAppsToAskAbout = new HashMap<>();
        // Inflated with no parent. The window's fourth constructor argument makes it focusable, so
        // it takes input while shown.
        mLayoutNewApp = getActivity().getLayoutInflater().inflate(R.layout.popup_new_app, null);
        mPopupWindow = new PopupWindow(mLayoutNewApp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // getSize reports pixels, so the popup is the screen width minus 60 px. A 1080 px screen
        // gives a 1020 px popup.
        mPopupWindow.setWidth(width - 60);
        mPopupWindow.setElevation(6.0f);
        mAgeFrom = MainActivity.sSharedPreferences.getInt("discoverAgeFrom", 18);
        mAgeTo = MainActivity.sSharedPreferences.getInt("discoverAgeTo", 99);
        // Both "no usage data" warnings, in the usage and discover sections, open the same
        // instructional dialog.
        btnUsageDataSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInstructionalDialog();
            }
        });

        btnUsageDataSettingsDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInstructionalDialog();
            }
        });
        view.findViewById(R.id.trends_btn_dating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDating();
            }
        });
        view.findViewById(R.id.trends_btn_games).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToGames();
            }
        });

        // Tapping a usage row looks the package up in the local Application table. When a match
        // exists, the first one opens the qualification sheet. When none exists, a toast is shown
        // instead.
        mTrendsAdapter = new TrendsAdapter(getContext(), mDayUsages, new TrendsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Usage item, View v) {
                sendEvent(getContext(), 2);
                // Only the first matching row is used, even if several share the package name.
                List<Application> appsFound = Application.find(Application.class, "package_name = ?", item.getApplicationPackage());
                if (!appsFound.isEmpty()) {
                    Application app = appsFound.get(0);
                    showPopupWindow(new ApplicationC(app));
                } else {
                    Utility.showToast(getContext(), getString(R.string.new_app_click), Toast.LENGTH_LONG);
                }
            }
        });
        // Same reload as onResume, but without the permission check. Pulling to refresh also
        // zeroes the visible tab's badge.
        srlUsage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        // Read once and captured as final. The filter listeners below compare this snapshot, so a
        // count that reaches 10 during this view's life only changes their branch once the view is
        // created again.
        final int timesRefreshed = MainActivity.sSharedPreferences.getInt("timesRefreshedDiscover", 0);
        // The discover explanation stays visible until the user has pulled to refresh ten times.
        tvDiscoverExplanation.setVisibility(timesRefreshed < 10 ? View.VISIBLE : View.GONE);
        srlDiscover.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Counts refreshes up to 10 and then stops writing. For example, 0 becomes 1, and
                // 9 becomes 10 and also hides the explanation. At 10 nothing is written.
                int times = MainActivity.sSharedPreferences.getInt("timesRefreshedDiscover", 0);
                if (times < 10) {
                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                    if (times == 0) {
                        editor.putInt("timesRefreshedDiscover", 1);
                    } else {
                        editor.putInt("timesRefreshedDiscover", ++times);
                        if (times == 10) {
                            tvDiscoverExplanation.setVisibility(View.GONE);
                        }
                    }
                    editor.apply();
                }
                // Session-wide pull counter kept on MainActivity. From the third pull on, if usage
                // access is still missing, a dialog asking for it replaces the reload.
                MainActivity.sTimesRefreshed++;
                // For example, the third pull without permission stops the spinner and shows the
                // dialog. With permission, every pull reloads discover data.
                if (MainActivity.sTimesRefreshed >= 3 && !Utility.usagePermissionIsGranted(getContext())) {
                    srlDiscover.setRefreshing(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.usage_data_message)
                            .setTitle(R.string.usage_data);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showInstructionalDialog();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so the user must choose OK, which opens the instructional
                    // dialog, or Cancel, which just dismisses it.
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                } else {
                    sendEvent(getContext(), 65);
                    // Clears the list first so old items are not shown while the presenter loads
                    // the new data set.
                    mDiscoverAdapter.setDataSet(new ArrayList<Object>());
                    mPresenter.loadDiscoverData(mFilters);
                }
            }
        });
        rvTrends.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTrends.setNestedScrollingEnabled(false);
        rvTrends.setAdapter(mTrendsAdapter);
        // Attaches swipe handling to the usage list through SimpleItemTouchHelperCallback, which
        // wraps the same adapter the list displays.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mTrendsAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvTrends);

        RecyclerView.ItemDecoration verticalDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        rvTrends.addItemDecoration(verticalDecoration);
        rvTrends.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Hides the button on any downward move, and on an upward move while it is shown,
                // so in effect any movement hides it. It comes back when the scroll state becomes
                // idle.
                if (dy > 0 || (dy < 0 && btnDateFilter.isShown()))
                    btnDateFilter.hide();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    btnDateFilter.show();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Starts empty. Pull-to-refresh, the filter buttons and showDiscoverData fill it later.
        mDiscoverAdapter = new DiscoverNeoAdapter(getContext(), new ArrayList<>());
        rvDiscover.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDiscover.setNestedScrollingEnabled(false);
        rvDiscover.setAdapter(mDiscoverAdapter);
        // The presenter is created after both adapters and before any listener can fire. Every
        // listener and the mPresenter.start call at the end of this method depend on it.
        setPresenter(new TrendsPresenter(this, getContext()));
        btnDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three menu items logs an event, increments a stats counter under
                // filter/<name>, then re-filters the usages for its DateFilter. Unknown items do
                // nothing.
                PopupMenu popup = new PopupMenu(getContext(), btnDateFilter);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.filters, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.filter_all:
                                sendEvent(getContext(), 13);
                                incrementStat(MainActivity.sStatsTrendsRef.child("filter").child("all"));
                                filterUsageData(DateFilter.ALL);
                                break;
                            case R.id.filter_month:
                                sendEvent(getContext(), 12);
                                incrementStat(MainActivity.sStatsTrendsRef.child("filter").child("month"));
                                filterUsageData(DateFilter.MONTH);
                                break;
                            case R.id.filter_day:
                                sendEvent(getContext(), 11);
                                incrementStat(MainActivity.sStatsTrendsRef.child("filter").child("today"));
                                filterUsageData(DateFilter.TODAY);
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

        // Draws both tabs' custom title views once so they exist even when both counts are 0.
        updateFunBadge();
        updateOtherBadge();
        tlCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows group 1 and position 1 shows group 2. Each reloads usages and
                // then re-filters with the current period before zeroing its badge.
                switch (tab.getPosition()) {
                    case 0:
                        sendEvent(getContext(), 9);
                        incrementStat(MainActivity.sStatsTrendsRef.child("filter").child("fun"));
                        tvSectionsExplanation.setText(getString(R.string.fun_apps_browse));
                        isShowingOtherApps = false;
                        mPresenter.loadUsages();
                        filterUsageData(mCurrentFilter);
                        sFunQty = 0;
                        updateFunBadge();
                        break;
                    case 1:
                        sendEvent(getContext(), 10);
                        incrementStat(MainActivity.sStatsTrendsRef.child("filter").child("other"));
                        tvSectionsExplanation.setText(getString(R.string.other_apps_browse));
                        isShowingOtherApps = true;
                        mPresenter.loadUsages();
                        filterUsageData(mCurrentFilter);
                        // The sequence is keyed by an id, which lets the library track it as
                        // already shown. Unlike the sequences built in the header listeners, it is
                        // not given the 200 ms config.
                        sequence = new MaterialShowcaseSequence(getActivity(), "sc_trends_other");
                        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(rvTrends)
                                .setContentText(getString(R.string.tut_other_first))
                                .setShape(new RectangleShape(new ViewTarget(rvTrends).getBounds()))
                                .setDismissOnTouch(true)
                                .build());
                        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                .setTarget(rvTrends)
                                .setContentText(getString(R.string.tut_other_second))
                                .setShape(new RectangleShape(new ViewTarget(rvTrends).getBounds()))
                                .setDismissOnTouch(true)
                                .build());
                        sequence.start();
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

        // Shared 200 ms delay config for the usage and discover tutorial sequences built in the
        // two header listeners below.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        // Collapses the discover section if it is open, then expands the usage section 200 ms
        // later, so the collapse has started first. Clicking while the usage section is already
        // expanded does nothing, because it never collapses itself.
        btnHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elDiscover.isExpanded()) {
                    elDiscover.collapse();
                    btnDiscover.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_drop_down_white_24dp, null), null);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!elUsageData.isExpanded()) {
                            elUsageData.expand();
                            btnHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_drop_up_white_24dp, null), null);
                            sequence = new MaterialShowcaseSequence(getActivity(), "sc_trends_usage");
                            sequence.setConfig(config);
                            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                    .setTarget(rvTrends)
                                    .setContentText(getString(R.string.tut_see_most_used_apps))
                                    .setShape(new RectangleShape(new ViewTarget(rvTrends).getBounds()))
                                    .setDismissOnTouch(true)
                                    .build());
                            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                    .setTarget(rvTrends)
                                    .setContentText(getString(R.string.tut_swipe))
                                    .setShape(new RectangleShape(new ViewTarget(rvTrends).getBounds()))
                                    .setDismissOnTouch(true)
                                    .build());
                            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                    .setTarget(btnDateFilter)
                                    .setContentText(getString(R.string.tut_filter_apps))
                                    .setDismissOnTouch(true)
                                    .build());
                            sequence.start();
                        }
                    }
                }, 200);
            }
        });
        // Mirror of the usage header. It collapses the usage section and, 200 ms later, expands
        // discover and starts its two-step tutorial. Clicking when discover is already open does
        // nothing.
        btnDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elUsageData.isExpanded()) {
                    elUsageData.collapse();
                    btnHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_drop_down_white_24dp, null), null);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!elDiscover.isExpanded()) {
                            elDiscover.expand();
                            btnDiscover.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_drop_up_white_24dp, null), null);
                            sequence = new MaterialShowcaseSequence(getActivity(), "sc_trends_discover");
                            sequence.setConfig(config);
                            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                    .setTarget(rvDiscover)
                                    .setShape(new RectangleShape(new ViewTarget(rvDiscover).getBounds()))
                                    .setContentText(getString(R.string.tut_discover))
                                    .setDismissOnTouch(true)
                                    .build());
                            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                    .setTarget(rvDiscover)
                                    .setShape(new RectangleShape(new ViewTarget(rvDiscover).getBounds()))
                                    .setContentText(getString(R.string.tut_discover_refresh))
                                    .setDismissOnTouch(true)
                                    .build());
                            sequence.start();
                        }
                    }
                }, 200);
            }
        });
        // Created once here and reused by the age and gender filter sheets through
        // showBottomSheet.
        mBsd = new BottomSheetDialog(getContext());
        // Toggles the dating filter. Deselecting restores teal and removes the filter. Selecting
        // turns pink, clears the games filter and its flag, and adds a DATING filter. Either way
        // the discover data is reloaded with the resulting mFilters.
        btnDiscoverFilterDating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After ten refreshes, the explanation area is reused for the dating label. Before
                // that, it keeps showing the refresh hint.
                if (timesRefreshed >= 10) {
                    tvDiscoverExplanation.setText(R.string.discover_label_dating_most_popular);
                    tvDiscoverExplanation.setVisibility(View.VISIBLE);
                }
                SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                if (btnDiscoverFilterDating.isSelected()) {
                    setThemeColor("none");
                    btnDiscoverFilterDating.setSelected(false);
                    btnDiscoverFilterDating.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
                    removeFilterOfType(ApplicationFilterType.DATING);
                    editor.putBoolean("filterDiscoverDating", false);
                    editor.apply();
                } else {
                    setThemeColor("dating");
                    btnDiscoverFilterDating.setSelected(true);
                    btnDiscoverFilterDating.getBackground().setColorFilter(pink, PorterDuff.Mode.SRC_IN);
                    removeFilterOfType(ApplicationFilterType.GAMES);
                    btnDiscoverFilterGames.setSelected(false);
                    btnDiscoverFilterGames.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
                    editor.putBoolean("filterDiscoverGames", false);
                    editor.putBoolean("filterDiscoverDating", true);
                    editor.apply();
                    ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.DATING, null);
                    mFilters.add(filter);
                    sendEvent(getContext(), 64);
                }
                mPresenter.loadDiscoverData(mFilters);
            }
        });
        // Mirror of the dating toggle for games, using green instead of pink and clearing the
        // dating filter on select. Either way the discover data reloads.
        btnDiscoverFilterGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timesRefreshed < 10) {
                    tvDiscoverExplanation.setText(R.string.tut_discover_refresh);
                    tvDiscoverExplanation.setVisibility(View.VISIBLE);
                } else {
                    tvDiscoverExplanation.setVisibility(View.GONE);
                }
                SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                if (btnDiscoverFilterGames.isSelected()) {
                    setThemeColor("none");
                    btnDiscoverFilterGames.setSelected(false);
                    btnDiscoverFilterGames.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
                    removeFilterOfType(ApplicationFilterType.GAMES);
                    editor.putBoolean("filterDiscoverGames", false);
                    editor.apply();
                } else {
                    setThemeColor("games");
                    btnDiscoverFilterGames.setSelected(true);
                    btnDiscoverFilterGames.getBackground().setColorFilter(green, PorterDuff.Mode.SRC_IN);
                    removeFilterOfType(ApplicationFilterType.DATING);
                    btnDiscoverFilterDating.setSelected(false);
                    btnDiscoverFilterDating.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
                    editor.putBoolean("filterDiscoverDating", false);
                    editor.putBoolean("filterDiscoverGames", true);
                    editor.apply();
                    ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.GAMES, null);
                    mFilters.add(filter);
                    sendEvent(getContext(), 63);
                }
                mPresenter.loadDiscoverData(mFilters);

            }
        });
        // The initial tint comes from the saved flag. The selected state is only set by the
        // restore blocks further down.
        btnDiscoverFilterAge.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), MainActivity.sSharedPreferences.getBoolean("filterDiscoverAge", false) ? R.color.material_teal_pressed : R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
        // When selected, a click clears the age filter and reloads. Otherwise it opens a sheet
        // with both bounds prefilled, and the filter is only added once the apply button succeeds.
        btnDiscoverFilterAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnDiscoverFilterAge.isSelected()) {
                    btnDiscoverFilterAge.setSelected(false);
                    btnDiscoverFilterAge.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
                    removeFilterOfType(ApplicationFilterType.AGE);
                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                    editor.putBoolean("filterDiscoverAge", false);
                    editor.apply();
                    mPresenter.loadDiscoverData(mFilters);
                } else {
                    View sheetView = getActivity().getLayoutInflater().inflate(R.layout.dialog_age, null);
                    final EditText etAgeFrom = sheetView.findViewById(R.id.dialog_age_from);
                    etAgeFrom.setText(mAgeFrom + "");
                    // On losing focus, a lower bound under 18 is raised to 18 with a toast and
                    // saved. For example, typing 16 becomes 18. An empty field is left as it is.
                    etAgeFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (!etAgeFrom.getText().toString().trim().isEmpty()) {
                                    int age = Integer.parseInt(etAgeFrom.getText().toString());
                                    if (age < 18) {
                                        Utility.showToast(getContext(), getString(R.string.must_be_over_18), Toast.LENGTH_SHORT);
                                        age = 18;
                                        etAgeFrom.setText(age + "");
                                    }
                                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                                    editor.putInt("discoverAgeFrom", age);
                                    editor.apply();
                                    mAgeFrom = age;
                                }
                            }
                        }
                    });
                    final EditText etAgeTo = sheetView.findViewById(R.id.dialog_age_to);
                    etAgeTo.setText(mAgeTo + "");
                    // The upper bound is saved as typed on losing focus. Unlike the lower bound,
                    // it is not clamped.
                    etAgeTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (!etAgeTo.getText().toString().trim().isEmpty()) {
                                    int age = Integer.parseInt(etAgeTo.getText().toString());
                                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                                    editor.putInt("discoverAgeTo", age);
                                    editor.apply();
                                    mAgeTo = age;
                                }
                            }
                        }
                    });
                    ImageButton btnApply = sheetView.findViewById(R.id.dialog_age_apply);
                    btnApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A lower bound still being typed is corrected as on leaving its field
                            etAgeFrom.clearFocus();
                            // Both fields must be non-empty. Otherwise a toast is shown and the
                            // sheet stays open.
                            if (etAgeFrom.getText().toString().trim().isEmpty() || etAgeTo.getText().toString().trim().isEmpty()) {
                                Utility.showToast(getContext(), getString(R.string.age_empty), Toast.LENGTH_SHORT);
                            } else {
                                // The filter data is the two bounds as strings, lower first. For
                                // example, 25 and 40 give ["25", "40"].
                                ArrayList<String> data = new ArrayList<>();
                                data.add(etAgeFrom.getText().toString());
                                data.add(etAgeTo.getText().toString());
                                mAgeFrom = Integer.parseInt(etAgeFrom.getText().toString());
                                mAgeTo = Integer.parseInt(etAgeTo.getText().toString());
                                SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                                editor.putInt("discoverAgeFrom", Integer.parseInt(etAgeFrom.getText().toString()));
                                editor.putInt("discoverAgeTo", Integer.parseInt(etAgeTo.getText().toString()));
                                editor.putBoolean("filterDiscoverAge", true);
                                editor.apply();
                                // dismiss, unlike cancel, does not run the sheet's cancel
                                // listener, so the button keeps the selected state set next.
                                mBsd.dismiss();
                                btnDiscoverFilterAge.setSelected(true);
                                btnDiscoverFilterAge.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_teal_pressed, null), PorterDuff.Mode.SRC_IN);
                                ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.AGE, data);
                                mFilters.add(filter);
                                mPresenter.loadDiscoverData(mFilters);
                                sendEvent(getContext(), 17);
                            }
                        }
                    });

                    // If the sheet is cancelled instead of applied, showBottomSheet's listener
                    // turns the button back to unselected grey.
                    showBottomSheet(sheetView, btnDiscoverFilterAge);
                }
            }
        });
        btnDiscoverFilterGender.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), MainActivity.sSharedPreferences.getBoolean("filterDiscoverGender", false) ? R.color.material_teal_pressed : R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
        // When selected, a click clears the gender filter and reloads. Otherwise it opens a sheet
        // where male or female each apply at once.
        btnDiscoverFilterGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnDiscoverFilterGender.isSelected()) {
                    btnDiscoverFilterGender.setSelected(false);
                    btnDiscoverFilterGender.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
                    removeFilterOfType(ApplicationFilterType.GENDER);
                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                    editor.putBoolean("filterDiscoverGender", false);
                    editor.apply();
                    mPresenter.loadDiscoverData(mFilters);
                } else {
                    View sheetView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gender, null);
                    final FloatingActionButton btnMale = sheetView.findViewById(R.id.dialog_gender_male);
                    final FloatingActionButton btnFemale = sheetView.findViewById(R.id.dialog_gender_female);
                    // One listener serves both buttons and tells them apart by identity. The
                    // choice is stored as "male" or "female" under discoverGender and becomes the
                    // GENDER filter's only data entry.
                    View.OnClickListener genderClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> data = new ArrayList<>();
                            SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                            FloatingActionButton btnGender = (FloatingActionButton) v;
                            if (btnGender.equals(btnMale)) {
                                data.add("male");
                                editor.putString("discoverGender", "male");
                            } else if (btnGender.equals(btnFemale)) {
                                data.add("female");
                                editor.putString("discoverGender", "female");
                            }
                            editor.putBoolean("filterDiscoverGender", true);
                            editor.apply();
                            mBsd.dismiss();
                            btnDiscoverFilterGender.setSelected(true);
                            btnDiscoverFilterGender.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_teal_pressed, null), PorterDuff.Mode.SRC_IN);
                            ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.GENDER, data);
                            mFilters.add(filter);
                            mPresenter.loadDiscoverData(mFilters);
                            sendEvent(getContext(), 16);
                        }
                    };
                    btnMale.setOnClickListener(genderClickListener);
                    btnFemale.setOnClickListener(genderClickListener);
                    showBottomSheet(sheetView, btnDiscoverFilterGender);
                }
            }
        });

        // The dating filter is restored straight away, whatever the delay flag below says, and it
        // recolours the screen pink.
        if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverDating", false)) {
            btnDiscoverFilterDating.setSelected(true);
            if (timesRefreshed >= 10) {
                tvDiscoverExplanation.setText(R.string.discover_label_dating_most_popular);
                tvDiscoverExplanation.setVisibility(View.VISIBLE);
            }
            mFilters.add(new ApplicationFilter(ApplicationFilterType.DATING, null));
            setThemeColor("dating");
            btnDiscoverFilterDating.getBackground().setColorFilter(pink, PorterDuff.Mode.SRC_IN);
        }

        // On the first creation in a process the flag is false, so the age, gender and games
        // filters are restored after 6 seconds. The delayed run sets the flag, so later instances
        // restore them immediately.
        if (MainActivity.sShowActiveFilterWithDelay) {
            if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverAge", false)) {
                btnDiscoverFilterAge.setSelected(true);
                ArrayList<String> data = new ArrayList<>();
                data.add(String.valueOf(MainActivity.sSharedPreferences.getInt("discoverAgeFrom", 18)));
                data.add(String.valueOf(MainActivity.sSharedPreferences.getInt("discoverAgeTo", 99)));
                mFilters.add(new ApplicationFilter(ApplicationFilterType.AGE, data));
            }
            if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverGender", false)) {
                btnDiscoverFilterGender.setSelected(true);
                ArrayList<String> data = new ArrayList<>();
                // The stored gender string becomes the filter data. It is null if no gender was
                // ever saved.
                data.add(MainActivity.sSharedPreferences.getString("discoverGender", null));
                mFilters.add(new ApplicationFilter(ApplicationFilterType.GENDER, data));
            }
            if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverGames", false)) {
                btnDiscoverFilterGames.setSelected(true);
                if (timesRefreshed < 10) {
                    tvDiscoverExplanation.setText(R.string.tut_discover_refresh);
                    tvDiscoverExplanation.setVisibility(View.VISIBLE);
                } else {
                    tvDiscoverExplanation.setVisibility(View.GONE);
                }
                mFilters.add(new ApplicationFilter(ApplicationFilterType.GAMES, null));
                setThemeColor("games");
                btnDiscoverFilterGames.getBackground().setColorFilter(green, PorterDuff.Mode.SRC_IN);
            }
        } else {
            // 6000 ms, that is 6 seconds. This runs after mPresenter.start below, so these filters
            // only affect loads made afterwards.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.sShowActiveFilterWithDelay = true;
                    if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverAge", false)) {
                        btnDiscoverFilterAge.setSelected(true);
                        ArrayList<String> data = new ArrayList<>();
                        data.add(String.valueOf(MainActivity.sSharedPreferences.getInt("discoverAgeFrom", 18)));
                        data.add(String.valueOf(MainActivity.sSharedPreferences.getInt("discoverAgeTo", 99)));
                        mFilters.add(new ApplicationFilter(ApplicationFilterType.AGE, data));
                    }
                    if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverGender", false)) {
                        btnDiscoverFilterGender.setSelected(true);
                        ArrayList<String> data = new ArrayList<>();
                        data.add(MainActivity.sSharedPreferences.getString("discoverGender", null));
                        mFilters.add(new ApplicationFilter(ApplicationFilterType.GENDER, data));
                    }
                    if (MainActivity.sSharedPreferences.getBoolean("filterDiscoverGames", false)) {
                        btnDiscoverFilterGames.setSelected(true);
                        if (timesRefreshed < 10) {
                            tvDiscoverExplanation.setText(R.string.tut_discover_refresh);
                            tvDiscoverExplanation.setVisibility(View.VISIBLE);
                        } else {
                            tvDiscoverExplanation.setVisibility(View.GONE);
                        }
                        mFilters.add(new ApplicationFilter(ApplicationFilterType.GAMES, null));
                        setThemeColor("games");
                        btnDiscoverFilterGames.getBackground().setColorFilter(green, PorterDuff.Mode.SRC_IN);
                    }
                }
            }, 6000L);
        }

        // Called after the presenter is set and the immediate filters are restored, so a first
        // discover load can see them through getFilters.
        mPresenter.start();

        // Initialises the ads SDK with the app id from resources, then loads the banner.
        // showDiscoverData loads it again with each new data set.
        MobileAds.initialize(getContext(), getString(R.string.ads_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Schedules itself again every cooldown minutes and starts a native-ad load chain on each
     * tick. For example, a cooldown of 2 gives 60 * 1000 * 2 = 120000 ms between runs.
     */
    private void periodicallyLoadAds(final int cooldown) {
        Log.d(TAG, "called periodicallyLoadAds");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fire off the next ad check.
                loadNativeAd();
                periodicallyLoadAds(cooldown);
            }
        }, 60 * 1000 * cooldown);
    }

    /**
     * Does nothing while no native ad is held. Otherwise it inserts the first held ad at a random
     * index from 0 to itemCount - 1, so never after the last item, and drops that ad from
     * mNativeAds 30 s later.
     */
    private void insertAdInMenuItems() {
        Log.d(TAG, "mNativeAds.size() | " + mNativeAds.size());
        if (mNativeAds.size() <= 0) {
            return;
        }
        Random random = new Random();
        int position = random.nextInt(mDiscoverAdapter.getItemCount());
        // Writes straight into the adapter's mDataSet, then calls notifyDataSetChanged so the
        // inserted row is drawn.
        mDiscoverAdapter.mDataSet.add(position, mNativeAds.get(0));
        mDiscoverAdapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNativeAds.size() > 0) {
                    Log.d(TAG, "removing first ad of ads list");
                    mNativeAds.remove(0);
                }
            }
        }, 30000L);
    }

    /**
     * Starts a chain at count 0 that does not insert into the discover list when it ends.
     */
    private void loadNativeAd() {
        loadNativeAd(0, false);
    }

    /**
     * Recursive chain: every load, whether it succeeds or fails, calls this again with the count
     * plus one. At NUMBER_OF_ADS it stops, inserting first if asked. It also stops when the
     * fragment no longer has a context.
     */
    private void loadNativeAd(final int adLoadCount, final boolean insertLater) {
        Log.d(TAG, "called loadNativeAd");

        if (adLoadCount >= NUMBER_OF_ADS) {
            if (insertLater)
                insertAdInMenuItems();
            return;
        }
        if (getContext() == null)
            return;

        AdLoader adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-3940256099942544/2247696110")
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        Log.d(TAG, "onAppInstallAdLoaded");
                        // Each loaded app-install ad is kept in mNativeAds until
                        // insertAdInMenuItems uses it and its 30 s removal runs.
                        mNativeAds.add(appInstallAd);
                        loadNativeAd(adLoadCount + 1, insertLater);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(TAG,
                                "The previous native ad failed to load. Attempting to"
                                        + " load another. Error code: " + errorCode);
                        loadNativeAd(adLoadCount + 1, insertLater);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Inflates row_ad as a NativeAppInstallAdView, binds the given ad to it, and appends it to the
     * container passed in.
     */
    private void displayAppInstallAd(final ViewGroup frameLayout, NativeAppInstallAd nativeAppInstallAd) {
        Log.d(TAG, "in displayAppInstallAd");
        NativeAppInstallAdView myAppInstallAdView = (NativeAppInstallAdView) ((LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_ad, null);
        myAppInstallAdView.setNativeAd(nativeAppInstallAd);

        frameLayout.addView(myAppInstallAdView);
    }

    /**
     * Recolours the bars for "none" (teal), "dating" (pink) or "games" (green): dark shades for
     * the status and navigation bars, base shades for the toolbar and bottom bar. Any other key
     * does nothing, and a detached fragment is skipped.
     */
    private void setThemeColor(String category) {
        switch (category) {
            case "none":
                if (getActivity() != null) {
                    getActivity().getWindow().setNavigationBarColor(tealDark);
                    getActivity().getWindow().setStatusBarColor(tealDark);
                    getActivity().findViewById(R.id.toolbar).setBackgroundColor(teal);
                    getActivity().findViewById(R.id.bottomBar).setBackgroundColor(teal);
                }
                break;
            case "dating":
                if (getActivity() != null) {
                    getActivity().getWindow().setNavigationBarColor(pinkDark);
                    getActivity().getWindow().setStatusBarColor(pinkDark);
                    getActivity().findViewById(R.id.toolbar).setBackgroundColor(pink);
                    getActivity().findViewById(R.id.bottomBar).setBackgroundColor(pink);
                }
                break;
            case "games":
                if (getActivity() != null) {
                    getActivity().getWindow().setNavigationBarColor(greenDark);
                    getActivity().getWindow().setStatusBarColor(greenDark);
                    getActivity().findViewById(R.id.toolbar).setBackgroundColor(green);
                    getActivity().findViewById(R.id.bottomBar).setBackgroundColor(green);
                }
                break;
        }
    }

    /**
     * Collects the matches first and removes them afterwards, because removing from mFilters
     * inside its own for-each would throw ConcurrentModificationException. Every filter of the
     * type is removed, duplicates included.
     */
    private void removeFilterOfType(ApplicationFilterType type) {
        ArrayList<ApplicationFilter> filtersOfType = new ArrayList<>();
        for (ApplicationFilter filter : mFilters) {
            if (filter.getType() == type)
                filtersOfType.add(filter);
        }
        for (ApplicationFilter filterOfType : filtersOfType) {
            mFilters.remove(filterOfType);
        }
    }

    /**
     * Swaps the shared sheet's content and cancel listener before showing it. Cancelling, by back
     * or by tapping outside, turns the button that opened it back to unselected grey.
     */
    private void showBottomSheet(View sheetView, final FloatingActionButton buttonClicked) {
        mBsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                buttonClicked.setSelected(false);
                buttonClicked.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.material_gray, null), PorterDuff.Mode.SRC_IN);
            }
        });
        mBsd.setContentView(sheetView);
        mBsd.show();

    }

    @Override
    public void setPresenter(@NonNull TrendsContract.Presenter presenter) {
        // Rejects null by throwing NullPointerException, so mPresenter is never null once this
        // returns.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showUsageDataWarning(boolean show) {
        noUsageDataLayout.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void showUsageDataWarningInDiscover(boolean show) {
        noUsageDataLayoutDiscover.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void showUsages(ArrayList<Usage> usages) {
        Log.d(TAG, "usageList size: " + usages.size());
        // The "no apps" message is visible only when the list is empty. The adapter is still given
        // the empty list.
        tvNoAppsMessage.setVisibility(usages.isEmpty() ? VISIBLE: GONE);
        mTrendsAdapter.setDataset(usages);
        mTrendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUsageDataSettings() {
        // Opens the system screen where usage access is granted. onResume rechecks the permission
        // when the user comes back.
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    @Override
    public void changeTimeLabel() {
        String timePeriod = "";
        // getString needs an attached fragment. While detached, the header keeps its previous
        // text.
        if (isAdded()) {
            switch (mCurrentFilter) {
                case TODAY:
                    timePeriod = getString(R.string.today);
                    break;
                case MONTH:
                    timePeriod = getString(R.string.month);
                    break;
                case ALL:
                    timePeriod = getString(R.string.all);
                    break;
            }
            // The header is the "your usage" string followed directly by the period's string for
            // TODAY, MONTH or ALL.
            btnHeader.setText(getString(R.string.your_usage) + timePeriod);
        }
    }

    /**
     * Rebuilds the usage list for a period. For each usage it looks up the app's group, first in
     * the local UserApplication table and then in the presenter's cached list. Only usages whose
     * group matches the shown tab are kept, and when no cached list exists every usage is kept.
     * The kept list is then ordered, shown and labelled.
     */
    @Override
    public void filterUsageData(DateFilter filter) {
        // The total is recomputed from zero on every call, so it only ever holds the sum for this
        // call's period.
        TrendsPresenter.sTotalTimeSpent = 0;
        ArrayList<Usage> usageData = mPresenter.getUsageDataOfDateFilter(filter);
        ArrayList<Usage> usagesToDisplay = new ArrayList<>();
        for (Usage usage : usageData) {
            // Check if the usage corresponds to an app from another group (Entertainment or Fun).
            List<UserApplication> userAppsFound = UserApplication.find(UserApplication.class, "application_package = ?", usage.getApplicationPackage());
            if (!userAppsFound.isEmpty()) {
                Log.d(TAG, "found UserApplication with package " + usage.getApplicationPackage());
                UserApplication userApp = userAppsFound.get(0);
                // Group 1 is kept on the first tab and group 2 on the second. For example, an app
                // stored with group 2 is skipped while isShowingOtherApps is false.
                if (userApp.getGroupId() == (isShowingOtherApps ? 2 : 1)) {
                    usagesToDisplay.add(usage);
                    if (Utility.isInternetOn(getContext())) {
                        mPresenter.checkUsage(usage);
                    }
                }
            } else {
                Log.d(TAG, "No UserApplication found with package " + usage.getApplicationPackage());
                // With no cached user applications, every usage is shown and the header is set to
                // the all-apps text.
                if (TrendsPresenter.sUserApplications == null || TrendsPresenter.sUserApplications.isEmpty()) {
                    Log.d(TAG, "New user, showing all usages ...");
                    btnHeader.setText(getString(R.string.your_usage) + getString(R.string.today_all_apps));
                    usagesToDisplay.add(usage);
                    if (Utility.isInternetOn(getContext())) {
                        mPresenter.checkUsage(usage);
                    }
                } else {
                    // Stops at the first cached entry with the same package and the shown group.
                    // An entry whose group does not match leaves the usage out.
                    for (UserApplication userApp : TrendsPresenter.sUserApplications) {
                        if (userApp.getApplicationPackage().equals(usage.getApplicationPackage()) && userApp.getGroupId() == (isShowingOtherApps ? 2 : 1)) {
                            Log.d(TAG, "found UserApplication with package " + usage.getApplicationPackage() + " in TrendsPresenter.sUserApplications");
                            usagesToDisplay.add(usage);
                            mPresenter.checkUsage(usage);
                            break;
                        }
                    }
                }
            }

            // Adds every usage returned for the period, whether displayed or not. Durations of 10,
            // 20 and 30 give 60 even if only one row is shown.
            TrendsPresenter.sTotalTimeSpent += usage.getDuration();
        }

        mCurrentFilter = filter;
        // The application check starts only when online and not yet done since the flags were last
        // cleared, as in onResume or a pull to refresh.
        if (Utility.isInternetOn(getContext()) && !MainActivity.sCheckedApps)
            mPresenter.startCheckingApplications(filter);
        // The presenter orders the kept list by time spent before it reaches the adapter.
        mPresenter.orderDataByTimeSpent(usagesToDisplay);
        showUsages(usagesToDisplay);
        srlUsage.setRefreshing(false);
        changeTimeLabel();
    }

    /**
     * Swaps the three period lists for new empty ones, then asks the presenter to load usages
     * again.
     */
    @Override
    public void refreshUsageLists() {
        mDayUsages = new ArrayList<>();
        mMonthUsages = new ArrayList<>();
        mAllUsages = new ArrayList<>();
        mPresenter.loadUsages();
    }

    @Override
    public DateFilter getCurrentDateFilter() {
        return mCurrentFilter;
    }

    /**
     * Logs the event, increments the btn_dating stats counter, then opens DatingActivity.
     * goToGames below does the same for games.
     */
    @Override
    public void goToDating() {
        sendEvent(getContext(), 8);
        incrementStat(MainActivity.sStatsTrendsRef.child("btn_dating"));
        startActivity(new Intent(getContext(), DatingActivity.class));
    }

    @Override
    public void goToGames() {
        sendEvent(getContext(), 7);
        incrementStat(MainActivity.sStatsTrendsRef.child("btn_games"));
        startActivity(new Intent(getContext(), GamesActivity.class));
    }

    /**
     * Shows a bottom sheet for one app with the user's qualifications for it. New qualifications
     * can be added, up to three, a shortcut opens the app's overview, and the app's labels are
     * fetched in the background.
     */
    @Override
    public void showPopupWindow(final ApplicationC application) {
        Log.d(TAG, "trying to show popup window of " + application.getName());
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Casting the context to MainActivity requires this fragment to be hosted by MainActivity.
        View customView = layoutInflater.inflate(R.layout.popup_window, ((MainActivity) getContext()).findViewById(R.id.popup_1));
        final BottomSheetDialog bsd = new BottomSheetDialog(getContext());
        bsd.setContentView(customView);

        TextView tvAppName = customView.findViewById(R.id.popup_application);
        tvAppName.setText(application.getName());

        // Both static lists are replaced before the adapter is built, so the adapter and the add
        // button below share the new sQualifications list.
        sQualifications = new ArrayList<>();
        sAppOrUserLabels = new ArrayList<>();
        // Add the qualifications of the app.
        final QualificationAdapter qualificationsAdapter = new QualificationAdapter(getContext(), application, sQualifications);

        RecyclerView qualificationsRecycler = customView.findViewById(R.id.task_app_qualifications);
        qualificationsRecycler.setHasFixedSize(true);
        qualificationsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        qualificationsRecycler.setAdapter(qualificationsAdapter);

        // Show the user's existing qualifications for this app.
        if (MainActivity.sUserQualifications != null && !MainActivity.sUserQualifications.isEmpty()) {
            // Only qualifications whose package equals this app's package are copied into the
            // sheet.
            for (Qualification q : MainActivity.sUserQualifications) {
                if (q.getApplicationPackage().equals(application.getPackageName())) {
                    sQualifications.add(q);
                }
            }
            qualificationsAdapter.notifyDataSetChanged();
        }


        sBtnAddQualification = customView.findViewById(R.id.popup_label_btn_add);
        sBtnAddQualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.sUser != null) {
                    // Needs a user and fewer than three entries, and the last entry must already
                    // have a label id. For example, with two labelled entries a third is added and
                    // the button then hides.
                    if (sQualifications.size() < 3) {
                        if (sQualifications.size() > 0 && sQualifications.get(sQualifications.size() - 1).getLabelId() == null) {
                            Utility.showToast(getContext(), getString(R.string.qualifications_adding_restriction), Toast.LENGTH_SHORT);
                            return;
                        }
                        Qualification q = new Qualification(MainActivity.sUser.getRemoteId(), application.getPackageName(), 2L, null);
                        sQualifications.add(q);
                        qualificationsAdapter.notifyDataSetChanged();
                        if (sQualifications.size() == 3) {
                            sBtnAddQualification.setVisibility(View.GONE);
                        }
                    } else {
                        Utility.showToast(getContext(), getString(R.string.qualifications_restriction), Toast.LENGTH_LONG);
                    }
                }
            }
        });
        // Visible only when online. The next check also hides it whenever three qualifications
        // already exist.
        sBtnAddQualification.setVisibility(Utility.isInternetOn(getContext()) ? View.VISIBLE : View.GONE);
        if (sQualifications.size() == 3) {
            sBtnAddQualification.setVisibility(View.GONE);
        }

        ImageButton btnShortcut = customView.findViewById(R.id.popup_app_shortcut);
        btnShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(getContext(), 6);
                Intent intent = new Intent(getContext(), ApplicationOverviewActivity.class);
                // The whole ApplicationC object travels as an intent extra, so it must be
                // serializable or parcelable for putExtra to accept it.
                intent.putExtra("application", application);
                startActivity(intent);
                bsd.dismiss();
            }
        });

        // Labels are requested on a new thread and delivered on the main thread, where they
        // replace sAppOrUserLabels. Errors are only logged. Offline, a toast is shown but the
        // sheet still opens.
        if (Utility.isInternetOn(getContext())) {
            if (MainActivity.sUser != null)
                MainActivity.sLabelsService.getAppOrUserLabels(SessionUtils.getInstance().getHeaders(), MainActivity.sUser.getRemoteId(), application.getPackageName())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<Label>>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull List<Label> labels) throws Exception {
                                TrendsFragment.sAppOrUserLabels = new ArrayList<Label>(labels);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                Log.d(TAG, "getAppOrUserLabels error: " + throwable.getMessage());
                            }
                        });
        } else {
            Utility.showToast(getContext(), getString(R.string.no_internet_warning), Toast.LENGTH_LONG);
        }

        bsd.show();
    }

    /**
     * Builds a new title view each call, adding a number badge only when sFunQty is above 0. It
     * clears and then sets tab 0's custom view, so the tab layout must already have that tab.
     */
    @Override
    public void updateFunBadge() {
        TextView tvTabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cv_tab, null);
        tvTabTitle.setText(getString(R.string.fun_apps));
        tvTabTitle.setGravity(Gravity.CENTER);
        if (sFunQty > 0) {
            Drawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(sFunQty)
                    .build();
            tvTabTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        tlCategories.getTabAt(0).setCustomView(null);
        tlCategories.getTabAt(0).setCustomView(tvTabTitle);
    }

    /**
     * Same as updateFunBadge, but for tab 1, its title text and sOtherQty.
     */
    @Override
    public void updateOtherBadge() {
        TextView tvTabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cv_tab, null);
        tvTabTitle.setText(getString(R.string.other_apps));
        tvTabTitle.setGravity(Gravity.CENTER);
        if (sOtherQty > 0) {
            Drawable drawable = new BadgeDrawable.Builder()
                    .type(BadgeDrawable.TYPE_NUMBER)
                    .number(sOtherQty)
                    .build();
            tvTabTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        tlCategories.getTabAt(1).setCustomView(null);
        tlCategories.getTabAt(1).setCustomView(tvTabTitle);
    }

    @Override
    public void showDiscoverData(List<Object> dataSet) {
        Log.d(TAG, "showing discover data");
        setDiscoverLoadingStatus(false);
        // The adapter gets its own copy, so later changes to the caller's list do not reach it,
        // while insertAdInMenuItems edits the copy directly.
        mDiscoverAdapter.setDataSet(new ArrayList<>(dataSet));
        mDiscoverAdapter.notifyDataSetChanged();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Each new discover data set also reloads the banner ad.
        mAdView.loadAd(adRequest);
    }

    @Override
    public void setDiscoverLoadingStatus(boolean refreshing) {
        srlDiscover.setRefreshing(refreshing);
    }

    @Override
    public void setDatingFilterStatus(boolean status) {
        // The four setters below only enable or disable a filter button. Its selected state and
        // colour are left unchanged.
        btnDiscoverFilterDating.setEnabled(status);
    }

    @Override
    public void setGamesFilterStatus(boolean status) {
        btnDiscoverFilterGames.setEnabled(status);
    }

    @Override
    public void setAgeFilterStatus(boolean status) {
        btnDiscoverFilterAge.setEnabled(status);
    }

    @Override
    public void setGenderFilterStatus(boolean status) {
        btnDiscoverFilterGender.setEnabled(status);
    }

    @Override
    public ArrayList<ApplicationFilter> getFilters() {
        // Returns the live list, not a copy, so any change a caller makes also changes the filters
        // used on the next reload.
        return mFilters;
    }

    /**
     * Queues the app as not yet shown. It is shown at once only when no prompt is open and a user
     * exists. Otherwise it waits until a dismissal walks the queue.
     */
    @Override
    public void addNewAppToPopupQueue(final Application app) {
        Log.d(TAG, "adding " + app.getName() + " to queue...");
        Log.d(TAG, "popupWindow is showing? " + mPopupWindow.isShowing());
        mAppsToAskAbout.put(app, false);
        if (!mPopupWindow.isShowing() && MainActivity.sUser != null) showNewAppPopup(app);
    }


    /**
     * Marks the app as shown, fills the shared layout with its icon and name, and wires the two
     * group buttons. Each button saves the local group, 1 or 2, sends it to the server, and
     * dismisses the window, which moves on to the next queued app.
     */
    @Override
    public void showNewAppPopup(final Application application) {
        Log.d(TAG, "showing " + application.getName() + " popup...");

        mAppsToAskAbout.put(application, true);
        ImageView appIcon = mLayoutNewApp.findViewById(R.id.popup_new_app_icon);
        // Uses the installed app's icon when the package manager knows it. Otherwise it loads the
        // app's icon reference with Picasso.
        try {
            appIcon.setImageDrawable(getActivity().getPackageManager().getApplicationIcon(application.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            PicassoProvider.get().load(application.getIcon()).into(appIcon);
        }
        TextView tvAppName = mLayoutNewApp.findViewById(R.id.popup_new_app_name);
        tvAppName.setText(getString(R.string.how_would_you_classify) + application.getName() + "?");

        Button btnFun = mLayoutNewApp.findViewById(R.id.popup_new_app_fun);
        btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects at least one stored UserApplication for the package and updates only the
                // first.
                List<UserApplication> result = UserApplication.find(UserApplication.class, "application_package = ?", application.getPackageName());
                UserApplication userApplication = result.get(0);
                userApplication.setGroupId(1L);
                userApplication.save();
                // Update user-application relation in the server
                MainActivity.sUserApplicationService.updateUserApplication(SessionUtils.getInstance().getHeaders(), MainActivity.sUser.getRemoteId(), application.getPackageName(), userApplication.getGroupId(), "")
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.body() != null) {
                                    try {
                                        Log.d(TAG, "userApplication update response: " + response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });
                mPopupWindow.dismiss();
            }
        });

        Button btnOther = mLayoutNewApp.findViewById(R.id.popup_new_app_other);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<UserApplication> result = UserApplication.find(UserApplication.class, "application_package = ?", application.getPackageName());
                UserApplication userApplication = result.get(0);
                userApplication.setGroupId(2L);
                userApplication.save();
                // Update user-application relation in the server
                MainActivity.sUserApplicationService.updateUserApplication(SessionUtils.getInstance().getHeaders(), MainActivity.sUser.getRemoteId(), application.getPackageName(), userApplication.getGroupId(), "")
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.body() != null) {
                                    try {
                                        Log.d(TAG, "userApplication update response: " + response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                mPopupWindow.dismiss();
            }
        });

        // Set action when dismissed to show next app popup (if any).
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After each dismissal, the next app still marked false is shown; its own dismissal
                // goes on with the rest. Each call marks its app true, so no app is shown twice.
                for (Map.Entry<Application, Boolean> entry : mAppsToAskAbout.entrySet()) {
                    if (entry.getValue().equals(false)) {
                        showNewAppPopup(entry.getKey());
                        break;
                    }
                }
            }
        });
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Centred on screen with a 10 px vertical offset, using the shared window and dialog
        // animation.
        mPopupWindow.showAtLocation(mLayoutNewApp, Gravity.CENTER, 0, 10);
    }

    /**
     * Logs an analytics event, then builds a non-cancelable dialog whose OK opens usage access
     * settings. The animation shown depends on the device manufacturer: one for "samsung", one for
     * "lge", and a generic one for anything else.
     */
    public void showInstructionalDialog() {
        mFirebaseAnalytics.logEvent("access_appdata_ask", null);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.permission).setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TrendsFragment.this.showUsageDataSettings();
                            }
                        });
        View customView = getLayoutInflater().inflate(R.layout.popup_instruction, null);
        ImageView ivAnimation = customView.findViewById(R.id.popup_instruction_animation);
        String manufacturer = android.os.Build.MANUFACTURER;
        switch (manufacturer.toLowerCase()) {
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
        // Starting is deferred with post so it runs once the view is attached. The background must
        // be an AnimationDrawable, or the cast throws.
        ivAnimation.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) ivAnimation.getBackground();
                frameAnimation.start();
            }
        });
        final android.app.AlertDialog dialog = builder.create();
        dialog.setView(customView);
        showInstructionalDialogWhenPossible(dialog);
    }

    /**
     * Shows the dialog once the fragment is visible and not detached. Otherwise it checks again
     * every 500 ms, with no limit on the number of tries.
     */
    private void showInstructionalDialogWhenPossible(final android.app.AlertDialog dialog) {
        if (!isDetached() && isVisible()) {
            dialog.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInstructionalDialogWhenPossible(dialog);
                }
            }, 500);
        }
    }

    /**
     * Only delegates to the superclass. Handlers posted earlier in this file, such as the 6 s
     * restore and the dialog retries, are not cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
