package com.mellevia.appgelica.discover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.common.base.Preconditions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.applications.ApplicationFilter;
import com.mellevia.appgelica.applications.ApplicationFilterType;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.messages.MessagesActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.model.user.UsersService;
import com.mellevia.appgelica.trends.DateFilter;
import com.mellevia.appgelica.users.UsersActivity;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The Discover feed. Its static members hold what the people and chat screens share: users
 * online and around, and the conversation list (each partner with the newest message).
 */
public class DiscoverActivity extends AppCompatActivity implements DiscoverContract.View {

    /**
     * These copy MainActivity's references when this class loads, so they point at the same
     * database locations. Reassigning MainActivity's fields later does not change them.
     */
    public static DatabaseReference sStatsProfileRef = MainActivity.sStatsProfileRef;
    public static DatabaseReference sUsagePermissionRef = MainActivity.sUsagePermissionRef;

    public static Map<String, Bitmap> sUsersImages;
    public static Map<String, String> sUsersImagesUrls = new HashMap<>();
    public static ArrayList<UserL> sUsersOnline = new ArrayList<>();
    public static List<UserL> sUsersAround = new ArrayList<>();

    /**
     * Partners in the order their first visible message arrived, with at most one entry per remote
     * id.
     */
    public static List<UserL> sChatUsers = new ArrayList<>();
    /**
     * The newest visible message per partner, keyed by the partner's toString, not by its id.
     */
    public static Map<String, ChatMessage> sLastMessages = new HashMap<>();
    /**
     * Each flag is false from the reset in loadLastMessages until its query's first full load
     * arrives.
     */
    public static boolean sSenderMessagesLoaded;
    public static boolean sReceiverMessagesLoaded;

    RelativeLayout rootLayout;
    RelativeLayout innerLayout;
    RelativeLayout welcomeLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvExplanation;
    RecyclerView recyclerView;
    FloatingActionButton fabOnlineUsers;
    FloatingActionButton fabChat;
    FloatingActionButton fabFilters;
    RelativeLayout filtersContainer;
    LinearLayout filtersLayout;
    LinearLayout llCategories;
    ImageView ivGames;
    ImageView ivDating;
    LinearLayout llGenders;
    ImageView ivMale;
    ImageView ivFemale;
    LinearLayout llAge;
    LinearLayout llAges;
    EditText etAgeFrom;
    EditText etAgeTo;
    ImageView ivAgeConfirm;
    ImageView filterBtnClose;

    /**
     * The remote id of the user whose message listeners are attached. It is 0 until the first
     * attach.
     */
    private static long sMessagesLoaderUserId;

    private DiscoverContract.Presenter mPresenter;
    private DiscoverNeoAdapter mAdapter;
    private final ArrayList<Object> mNativeAds = new ArrayList<>();
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.discover);
        ButterKnife.bind(this);
        // This is the same file that MainActivity.sSharedPreferences opens, so the filter choices
        // persist between sessions.
        mSharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);

        mAdapter = new DiscoverNeoAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The filters are read again on each refresh, so changes saved in the panel apply.
                mPresenter.loadDiscoverData(filters());
            }
        });

        fabOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DiscoverActivity.this, UsersActivity.class).putExtra("from", "discover"));
            }
        });
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DiscoverActivity.this, MessagesActivity.class).putExtra("from", "discover"));
            }
        });
        fabFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilters();
            }
        });
        filterBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtersContainer.setVisibility(View.GONE);
                // Closing the panel is what applies the filters; the toggles and confirmAges only
                // store them.
                setProgressStatus(true);
                mPresenter.loadDiscoverData(filters());
            }
        });
        // Each toggle clears the other category, so both can be off but never both on.
        ivGames.setOnClickListener(categoryToggle("filterDiscoverGames", "filterDiscoverDating"));
        ivDating.setOnClickListener(categoryToggle("filterDiscoverDating", "filterDiscoverGames"));
        ivMale.setOnClickListener(genderToggle("male"));
        ivFemale.setOnClickListener(genderToggle("female"));
        ivAgeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAges();
            }
        });

        // The presenter must be set before start and the first load, which call it. The spinner
        // goes on first, and onDiscoverData turns it off.
        setPresenter(new DiscoverPresenter(this, this));
        mPresenter.start();
        setProgressStatus(true);
        mPresenter.loadDiscoverData(filters());
        // This does nothing when the listeners for this user are already attached, for example by
        // MainActivity.
        loadLastMessages();
        // Ads that arrive after the first rows are shown appear only at the next showDiscoverData.
        loadNativeAd();
    }

    /** The filters as they are stored, the same ones that the trends tab uses. */
    private ArrayList<ApplicationFilter> filters() {
        // The order is dating, games, gender, age. Gender holds one value. Age holds from and to
        // as strings, by default 18 and 99.
        ArrayList<ApplicationFilter> filters = new ArrayList<>();
        if (mSharedPreferences.getBoolean("filterDiscoverDating", false)) {
            filters.add(new ApplicationFilter(ApplicationFilterType.DATING, null));
        }
        if (mSharedPreferences.getBoolean("filterDiscoverGames", false)) {
            filters.add(new ApplicationFilter(ApplicationFilterType.GAMES, null));
        }
        if (mSharedPreferences.getBoolean("filterDiscoverGender", false)) {
            ArrayList<String> gender = new ArrayList<>();
            // A set gender flag with no stored gender falls back to male here, while showFilters
            // then shows neither icon as active.
            gender.add(mSharedPreferences.getString("discoverGender", "male"));
            filters.add(new ApplicationFilter(ApplicationFilterType.GENDER, gender));
        }
        if (mSharedPreferences.getBoolean("filterDiscoverAge", false)) {
            ArrayList<String> ages = new ArrayList<>();
            ages.add(String.valueOf(mSharedPreferences.getInt("discoverAgeFrom", 18)));
            ages.add(String.valueOf(mSharedPreferences.getInt("discoverAgeTo", 99)));
            filters.add(new ApplicationFilter(ApplicationFilterType.AGE, ages));
        }
        return filters;
    }

    /** Opens the panel showing the stored filters; an active one is opaque. */
    private void showFilters() {
        ivGames.setAlpha(mSharedPreferences.getBoolean("filterDiscoverGames", false) ? 1f : 0.3f);
        ivDating.setAlpha(mSharedPreferences.getBoolean("filterDiscoverDating", false) ? 1f : 0.3f);
        boolean byGender = mSharedPreferences.getBoolean("filterDiscoverGender", false);
        String gender = mSharedPreferences.getString("discoverGender", "");
        ivMale.setAlpha(byGender && gender.equals("male") ? 1f : 0.3f);
        ivFemale.setAlpha(byGender && gender.equals("female") ? 1f : 0.3f);
        // The age fields are filled only when the filter is on; otherwise they keep whatever was
        // typed.
        if (mSharedPreferences.getBoolean("filterDiscoverAge", false)) {
            etAgeFrom.setText(String.valueOf(mSharedPreferences.getInt("discoverAgeFrom", 18)));
            etAgeTo.setText(String.valueOf(mSharedPreferences.getInt("discoverAgeTo", 99)));
        }
        filtersContainer.setVisibility(View.VISIBLE);
    }

    /** Games and dating exclude each other. */
    private View.OnClickListener categoryToggle(final String key, final String otherKey) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the category that is already on turns it off.
                boolean on = !mSharedPreferences.getBoolean(key, false);
                mSharedPreferences.edit().putBoolean(key, on).putBoolean(otherKey, false).apply();
                showFilters();
            }
        };
    }

    /** A second tap on the chosen gender turns the gender filter off. */
    private View.OnClickListener genderToggle(final String gender) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the other gender switches to it and keeps the filter on; only the gender
                // already active turns it off. The tapped gender is stored either way.
                boolean on = !(mSharedPreferences.getBoolean("filterDiscoverGender", false)
                        && gender.equals(mSharedPreferences.getString("discoverGender", "")));
                mSharedPreferences.edit().putBoolean("filterDiscoverGender", on).putString("discoverGender", gender).apply();
                showFilters();
            }
        };
    }

    /** Both ages are needed and the lower one is 18 at least; an empty pair turns the filter off. */
    private void confirmAges() {
        String from = etAgeFrom.getText().toString().trim();
        String to = etAgeTo.getText().toString().trim();
        // Neither value is saved while exactly one of the two is empty.
        if (from.isEmpty() && to.isEmpty()) {
            mSharedPreferences.edit().putBoolean("filterDiscoverAge", false).apply();
        } else if (from.isEmpty() || to.isEmpty()) {
            Utility.showToast(this, getString(R.string.age_empty), Toast.LENGTH_SHORT);
        } else if (Integer.parseInt(from) < 18) {
            Utility.showToast(this, getString(R.string.must_be_over_18), Toast.LENGTH_SHORT);
        } else {
            // A lower bound above the upper one raises the upper: 25 and 20 store 25 to 25.
            // Nothing reloads until the panel closes.
            mSharedPreferences.edit().putBoolean("filterDiscoverAge", true)
                    .putInt("discoverAgeFrom", Integer.parseInt(from))
                    .putInt("discoverAgeTo", Math.max(Integer.parseInt(from), Integer.parseInt(to))).apply();
        }
    }

    private void loadNativeAd() {
        new AdLoader.Builder(this, "ca-app-pub-3940256099942544/2247696110")
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Every loaded ad is kept; showDiscoverData places as many as fit.
                        mNativeAds.add(ad);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        mNativeAds.add(ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("DiscoverActivity", "native ad failed to load: " + errorCode);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setProgressStatus(boolean state) {
        swipeRefreshLayout.setRefreshing(state);
    }

    /** The rows, with every third place after the first given to a loaded ad. */
    @Override
    public void showDiscoverData(List<Object> dataList) {
        // This is a copy, so the presenter's list is never changed.
        ArrayList<Object> rows = new ArrayList<>(dataList);
        // Each insert shifts the rest, so ad i lands at 3i+2 with two data rows between ads. Five
        // rows and two ads give row, row, ad, row, row, ad, row. Two rows and one ad end with the
        // ad, and fewer than two rows show no ad.
        for (int i = 0; i < mNativeAds.size() && 3 * i + 2 <= rows.size(); i++) {
            rows.add(3 * i + 2, mNativeAds.get(i));
        }
        mAdapter.setDataSet(rows);
        mAdapter.notifyDataSetChanged();
    }

    /** Sends the period's usages to the backend and checks their apps once. */
    @Override
    public void filterUsageData(DateFilter timeSpan) {
        // Usages are read offline too, but nothing is sent or checked without a connection.
        ArrayList<Usage> usages = mPresenter.getUsageDataOfDateFilter(timeSpan);
        if (!Utility.isInternetOn(this)) {
            return;
        }
        for (Usage usage : usages) {
            mPresenter.checkUsage(usage);
        }
        // This is skipped once MainActivity.sCheckedApps is set.
        if (!MainActivity.sCheckedApps) {
            mPresenter.startCheckingApplications(timeSpan);
        }
    }

    @Override
    public void hideWelcomeLayout() {
        welcomeLayout.setVisibility(View.GONE);
    }

    @Override
    public DateFilter getCurrentDateFilter() {
        // This always returns today, so onUsagesLoaded works on today's usages.
        return DateFilter.TODAY;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The conversation list: listens on the chat messages that the user sent and received, keeps
     * each partner with the newest message still shown to the user, and sets each flag when its
     * first load is in. Listens once per user.
     */
    public static void loadLastMessages() {
        // The method is static so that MainActivity can start it before this screen exists. With
        // no signed-in user, or with listeners already attached for this one, there is nothing to
        // do.
        if (MainActivity.sUser == null || sMessagesLoaderUserId == MainActivity.sUser.getRemoteId()) {
            return;
        }
        final long userId = MainActivity.sUser.getRemoteId();
        sMessagesLoaderUserId = userId;
        // The lists and flags are reset before the listeners attach, because their callbacks write
        // into these fields.
        sChatUsers = new ArrayList<>();
        sLastMessages = new HashMap<>();
        sSenderMessagesLoaded = false;
        sReceiverMessagesLoaded = false;
        // A database query filters on one child only, so sent and received messages need a query
        // each.
        listenToMessages("id_sender", userId);
        listenToMessages("id_receiver", userId);
    }

    private static void listenToMessages(final String field, final long userId) {
        Query query = MainActivity.sMessagesRef.orderByChild(field).equalTo(userId);
        query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A changed message is weighed again. A message that stops being visible, or is
                // removed, leaves an entry already kept in place.
                keepIfNewest(dataSnapshot.getValue(ChatMessage.class), userId);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                keepIfNewest(dataSnapshot.getValue(ChatMessage.class), userId);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Value events of a query arrive after its child events for the same data, so each flag is
        // set once the first batch has been handled. Partners still being fetched from the backend
        // can be missing from sChatUsers at that point.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (field.equals("id_sender")) {
                    sSenderMessagesLoaded = true;
                } else {
                    sReceiverMessagesLoaded = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private static void keepIfNewest(final ChatMessage message, long userId) {
        // Visibility is keyed by the user's id as a string. A message without the map, or without
        // a true entry for this user, is skipped.
        Boolean available = message.getAvailability() == null ? null : message.getAvailability().get("" + userId);
        if (available == null || !available) {
            return;
        }
        // The partner is whichever side is not this user.
        final long partnerId = message.getId_sender() == userId ? message.getId_receiver() : message.getId_sender();
        // A partner already stored locally is used at once; only unknown partners cost a backend
        // request.
        List<UserL> partners = UserL.find(UserL.class, "remote_id = ?", "" + partnerId);
        if (!partners.isEmpty()) {
            keepIfNewest(message, partners.get(0));
            return;
        }
        // Results are observed on the main thread, as Firebase callbacks are, so the shared lists
        // only change there. A failed fetch drops only this message.
        RetrofitClient.getInstance().create(UsersService.class).getUser(SessionUtils.getInstance().getHeaders(), partnerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserL>() {
                    @Override
                    public void accept(UserL partner) throws Exception {
                        // another message of the same partner may have stored the user meanwhile
                        List<UserL> stored = UserL.find(UserL.class, "remote_id = ?", "" + partnerId);
                        if (stored.isEmpty()) {
                            // The id is cleared so that Sugar inserts a new row instead of
                            // overwriting a local row that has the server's id. The server id is
                            // kept in remoteId.
                            partner.setRemoteId(partnerId);
                            partner.setId(null);
                            partner.save();
                        }
                        keepIfNewest(message, stored.isEmpty() ? partner : stored.get(0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("DiscoverActivity", "chat partner load error: " + throwable.getMessage());
                    }
                });
    }

    private static void keepIfNewest(ChatMessage message, UserL partner) {
        // The keys come from toString, so readers must use the same. On equal dates, the first
        // message seen stays.
        ChatMessage newest = sLastMessages.get(partner.toString());
        if (newest == null || message.getDate() > newest.getDate()) {
            sLastMessages.put(partner.toString(), message);
        }
        // Duplicates are found by remote id, so a second message from the same partner adds no
        // row.
        for (UserL user : sChatUsers) {
            if (user.getRemoteId() == partner.getRemoteId()) {
                return;
            }
        }
        sChatUsers.add(partner);
    }

    /**
     * Records an event of the current user, as MainActivity.sendEvent does.
     */
    public static void sendEvent(Context context, int eventId) {
        MainActivity.sendEvent(context, eventId);
    }

    /**
     * Adds one to the counter stored at the reference, as MainActivity.incrementStat does.
     */
    public static void incrementStat(DatabaseReference statRef) {
        MainActivity.incrementStat(statRef);
    }
}
