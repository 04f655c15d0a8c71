/*
 * Shows the list of dating apps and lets the user narrow it with location, gender and age filter
 * toggles. onCreate wires the views, the presenter and every listener. Taps on the filter buttons
 * build ApplicationFilter entries in mFilters, and filter() turns that list into presenter queries
 * or swaps the RecyclerView back to the full list. The presenter calls back through the
 * DatingContract.View methods to show progress, refresh the full list from
 * MainActivity.sDatingApps, or install a filtered adapter. Age bounds and the lock state are
 * stored in MainActivity.sSharedPreferences, and the filter buttons are disabled while the lock is
 * on.
 */
package com.mellevia.appgelica.dating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.applications.ApplicationAdapter;
import com.mellevia.appgelica.applications.ApplicationFilter;
import com.mellevia.appgelica.applications.ApplicationFilterType;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.trends.DividerItemDecoration;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DatingActivity extends AppCompatActivity implements DatingContract.View {

    @BindView(R.id.dating_refresh_layout)
    SwipeRefreshLayout srlDating;

    @BindView(R.id.dating_list)
    RecyclerView rvDating;

    @BindView(R.id.dating_progress)
    ProgressBar pbDating;

    @BindView(R.id.dating_btn_filter_location)
    Button btnFilterLocation;

    @BindView(R.id.dating_btn_filter_gender)
    Button btnFilterGender;

    @BindView(R.id.dating_btn_filter_age)
    Button btnFilterAge;

    @BindView(R.id.dating_btn_unlock)
    FloatingActionButton fabUnlock;

    @BindView(R.id.dating_unlock_text_1)
    TextView tvUnlockFirst;

    @BindView(R.id.dating_unlock_text_2)
    TextView tvUnlockSecond;

    @BindView(R.id.dating_price)
    TextView tvUnlockPrice;

    @BindView(R.id.dating_no_results)
    TextView tvNoResults;

    /**
     * Set once through setPresenter during onCreate, before any listener that calls it can fire.
     */
    private DatingContract.Presenter mPresenter;
    /**
     * Backs the unfiltered list over MainActivity.sDatingApps; filter() reattaches it whenever
     * mFilters becomes empty.
     */
    private ApplicationAdapter mApplicationAdapter;
    /**
     * Shared by the main adapter and each filtered adapter, so a tap opens the app overview
     * whichever list is showing.
     */
    private ApplicationAdapter.OnItemClickListener mListItemListener;

    // Dating filter fields
    private boolean mFiltersAreLocked;
    private boolean mIsAgeFilterOn;
    private boolean mIsGenderFilterOn;
    private boolean mIsLocationFilterOn;
    /**
     * Active filters in the order they were chosen; each confirmation adds a new entry, and
     * removeFilterOfType drops every entry of a type at once, duplicates included.
     */
    private ArrayList<ApplicationFilter> mFilters;
    /**
     * Current age bounds, loaded from the "ageFrom" and "ageTo" preferences (defaults 18 and 99)
     * and used by filter() only while an AGE filter is present.
     */
    private int mAgeFrom;
    private int mAgeTo;
    /**
     * One bottom sheet reused for the gender and age pickers; showBottomSheet swaps its content
     * and cancel listener on each use.
     */
    private BottomSheetDialog mBsd;

    /**
     * Replaced by a new empty list on every filter() run that has filters; setAdapter calls
     * isEmpty on it, so it must be non-null by the time setAdapter runs.
     */
    public static ArrayList<ApplicationC> sFilteredApps;
    /**
     * Public and static like sFilteredApps, and replaced together with it in filter().
     */
    public static ApplicationAdapter sFilteredAppsAdapter;

    @Override
    protected void onStart() {
        // Records the start time for the Firebase Performance app start trace, and applies the
        // language setting before super.onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime(DatingActivity.class.getName());
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(DatingActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with DatingTheme.
        setTheme(R.style.DatingTheme);
        setContentView(R.layout.activity_dating);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_activity_dating));
        // Binding must follow setContentView, because ButterKnife looks the annotated views up in
        // the inflated layout.
        ButterKnife.bind(this);
        // The presenter is created before the listeners below and before start(), since the
        // refresh, filter and unlock paths all call mPresenter.
        setPresenter(new DatingPresenter(this, this));

        mFiltersAreLocked = false;

        // Dating apps filter
        mIsAgeFilterOn = false;
        mIsGenderFilterOn = false;
        mIsLocationFilterOn = false;
        // Restores the last age range the user entered; with no saved values the range is 18 to
        // 99.
        mAgeFrom = MainActivity.sSharedPreferences.getInt("ageFrom", 18);
        mAgeTo = MainActivity.sSharedPreferences.getInt("ageTo", 99);
        mBsd = new BottomSheetDialog(this);
        mFilters = new ArrayList<>();

        mListItemListener = new ApplicationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ApplicationC app, View v) {
                MainActivity.sendEvent(DatingActivity.this, 2);

                Intent intent = new Intent(DatingActivity.this, ApplicationOverviewActivity.class);
                intent.putExtra("application", app);
                startActivity(intent);
            }
        };

        // The main adapter reads MainActivity.sDatingApps directly; showDatingApps later resets
        // its dataset to that list.
        mApplicationAdapter = new ApplicationAdapter(this, MainActivity.sDatingApps, mListItemListener);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        rvDating.setHasFixedSize(true);
        rvDating.setLayoutManager(new LinearLayoutManager(this));
        rvDating.setAdapter(mApplicationAdapter);
        rvDating.addItemDecoration(dividerItemDecoration);

        srlDating.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadDatingApps();
                // The swipe spinner is hidden right after the load request is made, not when it
                // finishes; setProgressBarStatus drives the separate pbDating indicator.
                srlDating.setRefreshing(false);
            }
        });

        fabUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming this dialog unlocks the filters by calling
                // setDatingFiltersLocked(false); the negative button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(DatingActivity.this);
                builder.setMessage(R.string.dating_unlock_filters)
                        .setTitle(R.string.dating_unlock_title);
                builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        setDatingFiltersLocked(false);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // Not cancelable, so back presses and outside taps do not close it; only its two
                // buttons do.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                if (dialog != null)
                    dialog.show();
            }
        });

        // Filters are only shown while there is an internet connection
        btnFilterAge.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);
        // The connection is checked only here in onCreate, so the buttons do not appear or hide
        // later if connectivity changes.
        btnFilterGender.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);
        btnFilterLocation.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);

        // Dating app filter buttons
        View.OnClickListener filterButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonClicked = (Button) v;
                // Each tap flips the selected state, and the rest of the listener branches on the
                // new state, so selected means the user is turning that filter on.
                buttonClicked.setSelected(!buttonClicked.isSelected());

                // Selected buttons get the strong pink tint and deselected ones the light pink,
                // the same light pink that showBottomSheet's cancel listener and the unlock path
                // restore.
                if (buttonClicked.isSelected()) {
                    buttonClicked.getBackground().setColorFilter(getResources().getColor(R.color.material_pink), PorterDuff.Mode.SRC_IN);
                } else {
                    buttonClicked.getBackground().setColorFilter(getResources().getColor(R.color.material_pink_light), PorterDuff.Mode.SRC_IN);
                }

                ApplicationFilter af;

                // One listener serves all three buttons, so they are told apart by comparing
                // against the bound fields.
                if (buttonClicked.equals(btnFilterLocation)) {
                    // Location filter
                    if (buttonClicked.isSelected()) {
                        MainActivity.sendEvent(DatingActivity.this, 15);
                        MainActivity.incrementStat(MainActivity.sStatsDatingRef.child("filter").child("location"));

                        // Location needs no input, so any open sheet is closed and the NEAR
                        // filter, with null parameters, is applied at once.
                        mBsd.dismiss();
                        af = new ApplicationFilter(ApplicationFilterType.NEAR, null);
                        mFilters.add(af);
                        filter();
                    } else {
                        // Turning a filter off removes all its entries and re-runs filter(); the
                        // no-results text is then hidden, overriding what setAdapter may have just
                        // set.
                        removeFilterOfType(ApplicationFilterType.NEAR);
                        tvNoResults.setVisibility(View.GONE);
                    }

                } else if (buttonClicked.equals(btnFilterGender)) {
                    // Gender filter
                    if (buttonClicked.isSelected()) {
                        MainActivity.sendEvent(DatingActivity.this, 16);
                        MainActivity.incrementStat(MainActivity.sStatsDatingRef.child("filter").child("gender"));

                        // Sheet for choosing a gender
                        View sheetView = getLayoutInflater().inflate(R.layout.dialog_gender, null);

                        // Both gender buttons share one listener; the tapped button decides the
                        // single value put in the filter's parameter list.
                        final FloatingActionButton btnMale = sheetView.findViewById(R.id.dialog_gender_male);
                        final FloatingActionButton btnFemale = sheetView.findViewById(R.id.dialog_gender_female);

                        View.OnClickListener genderListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new list per tap; since the listener is attached only to the
                                // male and female buttons, each GENDER filter carries exactly one
                                // value.
                                ArrayList<String> genders = new ArrayList<String>();

                                FloatingActionButton clicked = (FloatingActionButton) v;

                                // decide which gender was pressed
                                if (clicked.equals(btnMale)) {
                                    genders.add("male");
                                } else if (clicked.equals(btnFemale)) {
                                    genders.add("female");
                                }

                                mBsd.dismiss();
                                // The filter is added only once a gender is picked; cancelling the
                                // sheet by back or outside tap goes through showBottomSheet's
                                // cancel listener, which deselects the button instead.
                                ApplicationFilter af = new ApplicationFilter(ApplicationFilterType.GENDER, genders);
                                mFilters.add(af);
                                filter();
                            }
                        };

                        btnMale.setOnClickListener(genderListener);
                        btnFemale.setOnClickListener(genderListener);
                        showBottomSheet(sheetView, buttonClicked);
                    } else {
                        removeFilterOfType(ApplicationFilterType.GENDER);
                        tvNoResults.setVisibility(View.GONE);
                    }

                } else if (buttonClicked.equals(btnFilterAge)) {
                    // Age filter
                    if (buttonClicked.isSelected()) {
                        MainActivity.sendEvent(DatingActivity.this, 17);
                        MainActivity.incrementStat(MainActivity.sStatsDatingRef.child("filter").child("age"));

                        View sheetView = getLayoutInflater().inflate(R.layout.dialog_age, null);

                        final EditText etAgeFrom = sheetView.findViewById(R.id.dialog_age_from);
                        // Pre-fills both fields with the saved bounds, for example 18 and 99 on
                        // first use.
                        etAgeFrom.setText(mAgeFrom + "");
                        etAgeFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Runs when the field loses focus and is not blank: a lower bound
                                // under 18 is replaced by 18 with a toast, and the result is saved
                                // to "ageFrom" and mAgeFrom. Typing 16 and moving to the upper
                                // field leaves 18 in the field, in preferences and in mAgeFrom.
                                if (!hasFocus && !etAgeFrom.getText().toString().trim().isEmpty()) {
                                    int age = Integer.parseInt(etAgeFrom.getText().toString());

                                    if (age < 18) {
                                        Utility.showToast(DatingActivity.this, getString(R.string.must_be_over_18), Toast.LENGTH_SHORT);
                                        etAgeFrom.setText(18 + "");
                                        age = 18;
                                    }

                                    // Save ageFrom to shared prefs
                                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();

                                    editor.putInt("ageFrom", age);
                                    editor.apply();

                                    mAgeFrom = age;
                                }
                            }
                        });

                        final EditText etAgeTo = sheetView.findViewById(R.id.dialog_age_to);
                        etAgeTo.setText(mAgeTo + "");
                        etAgeTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Unlike the lower bound, the upper bound is stored as typed; on
                                // losing focus a non-blank value goes to "ageTo" and mAgeTo.
                                if (!hasFocus && !etAgeTo.getText().toString().trim().isEmpty()) {
                                    // Save age to shared prefs
                                    int age = Integer.parseInt(etAgeTo.getText().toString());

                                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();

                                    editor.putInt("ageTo", age);
                                    editor.apply();

                                    mAgeTo = age;
                                }
                            }
                        });

                        ImageButton btnApply = sheetView.findViewById(R.id.dialog_age_apply);

                        View.OnClickListener btnApplyListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A lower bound still being typed is corrected as on leaving its field
                                etAgeFrom.clearFocus();
                                // Both fields must be non-blank; otherwise a toast is shown, the
                                // sheet stays open and the button stays selected.
                                if (!etAgeFrom.getText().toString().trim().isEmpty() && !etAgeTo.getText().toString().trim().isEmpty()) {
                                    ArrayList<String> ages = new ArrayList<String>();

                                    // array list goes first age from, then age to
                                    ages.add(etAgeFrom.getText().toString());
                                    ages.add(etAgeTo.getText().toString());

                                    // Re-reading both fields here covers the upper field, which
                                    // may still hold focus and so has not saved through its
                                    // listener. Entering 25 and 40 and tapping apply stores 25 and
                                    // 40 in the fields, the members and preferences.
                                    mAgeFrom = Integer.parseInt(etAgeFrom.getText().toString());
                                    mAgeTo = Integer.parseInt(etAgeTo.getText().toString());

                                    // Save params to shared prefs
                                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();

                                    editor.putInt("ageFrom", Integer.parseInt(etAgeFrom.getText().toString()));
                                    editor.putInt("ageTo", Integer.parseInt(etAgeTo.getText().toString()));
                                    editor.apply();

                                    mBsd.dismiss();

                                    // The AGE filter's params hold the text of both fields, but
                                    // filter() takes the bounds from mAgeFrom and mAgeTo rather
                                    // than from these params.
                                    ApplicationFilter af = new ApplicationFilter(ApplicationFilterType.AGE, ages);
                                    mFilters.add(af);
                                    filter();
                                } else {
                                    Utility.showToast(DatingActivity.this, getString(R.string.age_empty), Toast.LENGTH_SHORT);
                                }
                            }
                        };

                        btnApply.setOnClickListener(btnApplyListener);
                        showBottomSheet(sheetView, buttonClicked);
                    } else {
                        removeFilterOfType(ApplicationFilterType.AGE);
                        tvNoResults.setVisibility(View.GONE);
                    }
                }
            }
        };

        btnFilterLocation.setOnClickListener(filterButtonListener);
        btnFilterGender.setOnClickListener(filterButtonListener);
        btnFilterAge.setOnClickListener(filterButtonListener);

        // start() runs after all listeners exist; the lock state is applied last, and with the
        // filters unlocked that also requests a load when online.
        mPresenter.start();
        setDatingFiltersLocked(mFiltersAreLocked);
    }

    @Override
    public void setPresenter(DatingContract.Presenter presenter) {
        // Rejects a null presenter with a NullPointerException from Guava's Preconditions.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setProgressBarStatus(boolean status) {
        // Drives only the pbDating indicator; the swipe spinner is cleared separately in the
        // refresh listener.
        pbDating.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDatingApps() {
        // Re-setting the dataset picks up a MainActivity.sDatingApps list that was replaced, not
        // only changes to the old list.
        mApplicationAdapter.setDataset(MainActivity.sDatingApps);
        mApplicationAdapter.notifyDataSetChanged();
    }

    @Override
    public void setDatingFiltersLocked(boolean locked) {
        // Update shared prefs
        SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();

        // Persists the requested state under "isDatingLocked" before updating the views.
        editor.putBoolean("isDatingLocked", locked);
        editor.apply();

        btnFilterLocation.setEnabled(!locked);
        btnFilterGender.setEnabled(!locked);
        btnFilterAge.setEnabled(!locked);

        // Locked: the filter buttons are disabled and grey, and the list is hidden behind the
        // unlock texts and price. Unlocked: the unlock button is hidden, the buttons get the light
        // pink tint, the list returns, and apps are loaded if there is a connection.
        if(locked) {
            fabUnlock.setImageDrawable(getDrawable(R.drawable.ic_lock_open_white_24dp));
            btnFilterLocation.getBackground().setColorFilter(getResources().getColor(R.color.material_gray), PorterDuff.Mode.SRC_IN);
            btnFilterGender.getBackground().setColorFilter(getResources().getColor(R.color.material_gray), PorterDuff.Mode.SRC_IN);
            btnFilterAge.getBackground().setColorFilter(getResources().getColor(R.color.material_gray), PorterDuff.Mode.SRC_IN);

            rvDating.setVisibility(View.GONE);
            tvUnlockFirst.setVisibility(View.VISIBLE);
            tvUnlockSecond.setVisibility(View.VISIBLE);
            tvUnlockPrice.setVisibility(View.VISIBLE);
        } else {
            fabUnlock.setImageDrawable(getDrawable(R.drawable.ic_lock_open_white_24dp));
            fabUnlock.setVisibility(View.GONE);
            btnFilterLocation.getBackground().setColorFilter(getResources().getColor(R.color.material_pink_light), PorterDuff.Mode.SRC_IN);
            btnFilterGender.getBackground().setColorFilter(getResources().getColor(R.color.material_pink_light), PorterDuff.Mode.SRC_IN);
            btnFilterAge.getBackground().setColorFilter(getResources().getColor(R.color.material_pink_light), PorterDuff.Mode.SRC_IN);

            // Show dating apps list
            rvDating.setVisibility(View.VISIBLE);
            tvUnlockFirst.setVisibility(View.GONE);
            tvUnlockSecond.setVisibility(View.GONE);
            tvUnlockPrice.setVisibility(View.GONE);

            // only load apps when there is an internet connection
            if(Utility.isInternetOn(this)) {
                mPresenter.loadDatingApps();
            }
        }
    }

    @Override
    public void setAdapter(ApplicationAdapter adapter) {
        // sFilteredApps is read at the moment the adapter is installed; an empty list shows the
        // no-results text.
        if (sFilteredApps.isEmpty()) {
            tvNoResults.setVisibility(View.VISIBLE);
        } else {
            tvNoResults.setVisibility(View.GONE);
        }

        // Swapping adapters replaces whatever the list was showing, full or filtered.
        rvDating.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean areDatingFiltersLocked() {
        return mFiltersAreLocked;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void removeFilterOfType(ApplicationFilterType type) {
        // Matches are collected first and removed in a second loop, since removing from mFilters
        // inside its for-each would throw ConcurrentModificationException.
        ArrayList<ApplicationFilter> filtersToRemove = new ArrayList<>();
        for (ApplicationFilter filter : mFilters) {
            if (filter.getType() == type) {
                filtersToRemove.add(filter);
            }
        }

        for (ApplicationFilter filter : filtersToRemove) {
            mFilters.remove(filter);
        }

        // The remaining filters are applied again at once; with none left, the full list comes
        // back.
        filter();
    }

    private void filter() {
        // No filters means the full list; the main adapter still holds MainActivity.sDatingApps,
        // so nothing needs reloading.
        if (mFilters.isEmpty()) {
            rvDating.setAdapter(mApplicationAdapter);
        } else {
            // Each run starts from a fresh empty static list and a new adapter over it.
            sFilteredApps = new ArrayList<>();
            sFilteredAppsAdapter = new ApplicationAdapter(this, sFilteredApps, mListItemListener);

            boolean isAgeFilter = false;
            boolean isLocationFilter = false;

            // Get needed params from filters
            for (ApplicationFilter filter : mFilters) {
                // Each GENDER entry is sent to the presenter as the loop meets it, one call per
                // entry with its only parameter; AGE and NEAR only set flags for the combined call
                // below.
                switch (filter.getType()) {
                    case AGE:
                        isAgeFilter = true;
                        break;

                    case GENDER:
                        String gender = filter.getParams().get(0);
                        mPresenter.filterDatingAppsByGender(gender);
                        break;

                    case NEAR:
                        isLocationFilter = true;
                        break;
                }
            }

            // There are no age and location filters
            if (!isAgeFilter && !isLocationFilter) {
                // With only gender filters the filtered adapter is installed right away, showing
                // sFilteredApps as it stands after the gender calls.
                setAdapter(sFilteredAppsAdapter);
            } else {
                // Age and location go in one query, with neutral values for the part that is off.
                // Location alone sends (18, 99, user's country); age alone with 25 to 40 sends
                // (25, 40, "%").
                mPresenter.filterDatingAppsByAgeAndLocation(isAgeFilter ? mAgeFrom : 18, isAgeFilter ? mAgeTo : 99, isLocationFilter ? MainActivity.sUser.getCountry() : "%");
            }
        }
    }

    private void showBottomSheet(View view, final Button buttonClicked) {
        // The cancel listener is replaced on each use of the shared sheet, so it always resets the
        // button that opened the current sheet: deselected and light pink, with no filter added.
        mBsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                buttonClicked.setSelected(false);
                buttonClicked.getBackground().setColorFilter(getResources().getColor(R.color.material_pink_light), PorterDuff.Mode.SRC_IN);
            }
        });

        mBsd.setContentView(view);
        mBsd.show();
    }

    @Override
    protected void onResume() {
        // Records the resume time for the app start trace.
        AppStartTrace.setLauncherActivityOnResumeTime(DatingActivity.class.getName());
        super.onResume();
    }
}
