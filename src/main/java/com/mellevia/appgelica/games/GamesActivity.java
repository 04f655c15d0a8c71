/*
 * Shows the games held in MainActivity.sGames and lets the user narrow them with location, gender
 * and age filters, which stay disabled behind a lock until the unlock dialog's purchase button is
 * pressed. The activity is the view side of an MVP pair: onCreate wires the UI and a
 * GamesPresenter, onResume and pull-to-refresh ask the presenter to load games, and showGames,
 * setAdapter and setProgressBarStatus let the presenter update the screen. Active filters live in
 * mFilters, and each change publishes a fresh static result list and adapter before calling the
 * presenter's filter methods. Age bounds persist in MainActivity.sSharedPreferences.
 */
package com.mellevia.appgelica.games;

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

public class GamesActivity extends AppCompatActivity implements GamesContract.View {

    // STATIC FIELDS
    public static ArrayList<ApplicationC> sFilteredApps;
    /**
     * Adapter over sFilteredApps, created together with it in filter() and installed by setAdapter
     * when no age or location filter is active.
     */
    public static ApplicationAdapter sFilteredAppsAdapter;

    // UI ELEMENTS
    @BindView(R.id.games_btn_unlock)
    FloatingActionButton fabUnlock;
    @BindView(R.id.games_list)
    RecyclerView rvGames;
    @BindView(R.id.games_progress)
    ProgressBar pbGames;
    @BindView(R.id.games_unlock_text_1)
    TextView tvUnlockFirst;
    @BindView(R.id.games_unlock_text_2)
    TextView tvUnlockSecond;
    @BindView(R.id.games_price)
    TextView tvUnlockPrice;
    @BindView(R.id.games_no_results)
    TextView tvNoResults;
    @BindView(R.id.games_btn_filter_location)
    Button btnFilterLocation;
    @BindView(R.id.games_btn_filter_gender)
    Button btnFilterGender;
    @BindView(R.id.games_btn_filter_age)
    Button btnFilterAge;
    @BindView(R.id.games_refresh_layout)
    SwipeRefreshLayout srlGames;

    // VARIABLES
    private BottomSheetDialog mBsd;
    /**
     * Active filters in the order they were added; a new entry is appended on each selection, so
     * one type can appear more than once, and removeFilterOfType drops every entry of a type.
     */
    private ArrayList<ApplicationFilter> mFilters;
    private ApplicationAdapter mApplicationAdapter;
    private ApplicationAdapter.OnItemClickListener mListItemListener;
    private GamesContract.Presenter mPresenter;
    /**
     * Current age bounds, seeded from preferences in onCreate with defaults 18 and 99 and updated
     * by the age sheet.
     */
    private int mAgeFrom, mAgeTo;
    /**
     * mFiltersAreLocked is set false in onCreate, passed to setGamesFiltersLocked at the end of
     * onCreate and read by areGamesFiltersLocked.
     */
    private boolean mIsLocationFilterOn, mIsGenderFilterOn, mIsAgeFilterOn, mFiltersAreLocked;

    @Override
    protected void onStart() {
        // Marks this activity's onStart for the Firebase Performance app-start trace, then applies
        // the stored language before the framework's onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.games.GamesActivity");
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.games.GamesActivity");
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks up GamesTheme's
        // attributes.
        setTheme(R.style.GamesTheme);
        setContentView(R.layout.activity_games);

        // UI
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; tapping it arrives in onOptionsItemSelected as android.R.id.home,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_activity_games));

        // Binding must follow setContentView, because the binder looks views up in the window's
        // decor view; every @BindView field is null before this line.
        ButterKnife.bind(this);

        // MVP
        setPresenter(new GamesPresenter(this, this));

        // VARIABLES
        mFiltersAreLocked = false;
        mIsAgeFilterOn = false;
        mIsGenderFilterOn = false;
        mIsLocationFilterOn = false;

        // Bounds persist across sessions under ageFrom and ageTo; with nothing stored the range is
        // 18 to 99, the same values filter() sends when no age filter is active.
        mAgeFrom = MainActivity.sSharedPreferences.getInt("ageFrom", 18);
        mAgeTo = MainActivity.sSharedPreferences.getInt("ageTo", 99);

        mBsd = new BottomSheetDialog(this);
        mFilters = new ArrayList<>();

        // Each row click opens ApplicationOverviewActivity with the clicked app in the application
        // extra; the same listener is reused by the filtered adapters built in filter().
        mListItemListener = new ApplicationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ApplicationC clickedApp, View view) {
                MainActivity.sendEvent(GamesActivity.this, 2);
                Intent overviewIntent = new Intent(GamesActivity.this, ApplicationOverviewActivity.class);
                overviewIntent.putExtra("application", clickedApp);
                GamesActivity.this.startActivity(overviewIntent);

            }
        };

        // The full-list adapter wraps MainActivity.sGames; filter() reinstalls it whenever
        // mFilters becomes empty.
        mApplicationAdapter = new ApplicationAdapter(this, MainActivity.sGames, mListItemListener);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        // A fixed size tells RecyclerView that adapter changes do not alter the list's own
        // dimensions, so it can skip relayout of its parent.
        rvGames.setHasFixedSize(true);
        rvGames.setLayoutManager(new LinearLayoutManager(this));
        rvGames.setAdapter(mApplicationAdapter);
        rvGames.addItemDecoration(itemDecoration);

        // Pull-to-refresh asks the presenter to reload and hides the refresh spinner at once
        // instead of waiting for loading to finish.
        srlGames.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadGames();
                srlGames.setRefreshing(false);
            }
        });

        // The unlock dialog cannot be cancelled by back or outside touch; only its purchase button
        // unlocks, by calling setGamesFiltersLocked(false), and cancel just closes it with the
        // lock unchanged.
        fabUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GamesActivity.this);
                builder.setMessage(R.string.games_unlock_filters)
                        .setTitle(R.string.games_unlock_title);
                builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setGamesFiltersLocked(false);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();
                if (null != dialog)
                    dialog.show();
            }
        });

        // HIDE FILTERS IF NO INTERNET
        btnFilterAge.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);
        btnFilterGender.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);
        btnFilterLocation.setVisibility(Utility.isInternetOn(this) ? View.VISIBLE : View.GONE);

        // One listener serves all three filter buttons: it flips the tapped button's selected
        // state, tints it amber when selected and light amber when not, then branches on which
        // button it was.
        View.OnClickListener filterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btnFilter = (Button) view;
                btnFilter.setSelected(!btnFilter.isSelected());
                if (btnFilter.isSelected())
                    btnFilter.getBackground().setColorFilter(GamesActivity.this.getResources().
                                    getColor(R.color.material_amber),
                            PorterDuff.Mode.SRC_IN);
                else
                    btnFilter.getBackground().setColorFilter(GamesActivity.this.getResources().
                                    getColor(R.color.material_amber_light),
                            PorterDuff.Mode.SRC_IN);

                // APPLY THE FILTER
                if (btnFilter.equals(btnFilterLocation)) {
                    // Location needs no parameters, so the NEAR filter is added at once and
                    // filter() later supplies the user's country; the sheet is dismissed first in
                    // case one is open.
                    if (btnFilter.isSelected()) {
                        MainActivity.sendEvent(GamesActivity.this, 15);
                        MainActivity.incrementStat(MainActivity.sStatsGamesRef.child("filter").child("location"));
                        mBsd.dismiss();

                        ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.NEAR, null);
                        mFilters.add(filter);
                        filter();

                    } else {
                        // Deselecting needs no dialog: every filter of this type is dropped at
                        // once, and the list is refiltered or restored to the full adapter.
                        removeFilterOfType(ApplicationFilterType.NEAR);
                        tvNoResults.setVisibility(View.GONE);
                    }

                } else if (btnFilter.equals(btnFilterGender)) {
                    // Selecting gender opens a sheet with male and female buttons; the filter is
                    // added only when one of them is tapped, and cancelling the sheet deselects
                    // the button again through showBottomSheet's cancel listener.
                    if (btnFilter.isSelected()) {
                        MainActivity.sendEvent(GamesActivity.this, 16);
                        MainActivity.incrementStat(MainActivity.sStatsGamesRef.child("filter").child("gender"));
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_gender, null);

                        final FloatingActionButton btnMale = dialogView.findViewById(R.id.dialog_gender_male);
                        final FloatingActionButton btnFemale = dialogView.findViewById(R.id.dialog_gender_female);

                        View.OnClickListener genderClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // params holds a single string, male or female, which filter()
                                // hands to the presenter as getParams().get(0).
                                ArrayList<String> params = new ArrayList<>();

                                FloatingActionButton selectedGender = (FloatingActionButton) view;
                                if (selectedGender.equals(btnMale))
                                    params.add("male");
                                else if (selectedGender.equals(btnFemale))
                                    params.add("female");

                                // dismiss() does not trigger the sheet's cancel listener, so the
                                // gender button stays selected after a choice.
                                mBsd.dismiss();
                                ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.GENDER, params);
                                mFilters.add(filter);
                                filter();
                            }
                        };
                        btnMale.setOnClickListener(genderClickListener);
                        btnFemale.setOnClickListener(genderClickListener);
                        showBottomSheet(dialogView, btnFilter);

                    } else {
                        removeFilterOfType(ApplicationFilterType.GENDER);
                        tvNoResults.setVisibility(View.GONE);
                    }

                } else if (btnFilter.equals(btnFilterAge)) {
                    // The age sheet opens with the current bounds; each field stores its value
                    // when it loses focus, and the apply button stores both again and adds the AGE
                    // filter.
                    if (btnFilter.isSelected()) {
                        MainActivity.sendEvent(GamesActivity.this, 17);
                        MainActivity.incrementStat(MainActivity.sStatsGamesRef.child("filter").child("age"));
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_age, null);

                        final EditText etAgeFrom = dialogView.findViewById(R.id.dialog_age_from);
                        etAgeFrom.setText(mAgeFrom + "");
                        etAgeFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                // Leaving the lower-bound field raises anything below 18 to 18
                                // with a toast and stores the result; an empty field is left alone
                                // and not saved. Example: typing 16 and moving on rewrites the
                                // field to 18 and stores ageFrom 18.
                                if (!hasFocus) {
                                    if (!etAgeFrom.getText().toString().trim().isEmpty()) {
                                        int newAge = Integer.parseInt(etAgeFrom.getText().toString());
                                        if (newAge < 18) {
                                            Utility.showToast(GamesActivity.this, getString(R.string.must_be_over_18), Toast.LENGTH_SHORT);
                                            etAgeFrom.setText(18 + "");
                                            newAge = 18;
                                        }
                                        SharedPreferences.Editor prefsEditor = MainActivity.sSharedPreferences.edit();
                                        prefsEditor.putInt("ageFrom", newAge);
                                        prefsEditor.apply();
                                        mAgeFrom = newAge;
                                    }
                                }
                            }
                        });

                        final EditText etAgeTo = dialogView.findViewById(R.id.dialog_age_to);
                        etAgeTo.setText(mAgeTo + "");
                        etAgeTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (!hasFocus) {
                                    if (!etAgeTo.getText().toString().trim().isEmpty()) {
                                        // Unlike the lower bound, the upper bound is not clamped:
                                        // a parsed value such as 40 is stored as ageTo as it is.
                                        int newAge = Integer.parseInt(etAgeTo.getText().toString());
                                        SharedPreferences.Editor prefsEditor = MainActivity.sSharedPreferences.edit();
                                        prefsEditor.putInt("ageTo", newAge);
                                        prefsEditor.apply();
                                        mAgeTo = newAge;
                                    }
                                }
                            }
                        });

                        final ImageButton btnApply = dialogView.findViewById(R.id.dialog_age_apply);
                        btnApply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A lower bound still being typed is corrected as on leaving its field
                                etAgeFrom.clearFocus();
                                // Both fields must be non-empty; otherwise an age_empty toast is
                                // shown, the sheet stays open and no filter is added.
                                if (!etAgeFrom.getText().toString().trim().isEmpty() && !etAgeTo.getText().toString().trim().isEmpty()) {

                                    // params carries the raw texts, lower bound first; filter()
                                    // does not read them and sends mAgeFrom and mAgeTo, which are
                                    // set just below.
                                    ArrayList<String> params = new ArrayList<>();
                                    params.add(etAgeFrom.getText().toString());
                                    params.add(etAgeTo.getText().toString());

                                    mAgeFrom = Integer.parseInt(etAgeFrom.getText().toString());
                                    mAgeTo = Integer.parseInt(etAgeTo.getText().toString());

                                    SharedPreferences.Editor prefsEditor = MainActivity.sSharedPreferences.edit();
                                    prefsEditor.putInt("ageFrom", Integer.parseInt(etAgeFrom.getText().toString()));
                                    prefsEditor.putInt("ageTo", Integer.parseInt(etAgeTo.getText().toString()));
                                    prefsEditor.apply();

                                    mBsd.dismiss();

                                    // Each apply appends another AGE entry; only the latest
                                    // mAgeFrom and mAgeTo count, since filter() only checks
                                    // whether any AGE entry exists.
                                    ApplicationFilter filter = new ApplicationFilter(ApplicationFilterType.AGE, params);
                                    mFilters.add(filter);
                                    filter();

                                } else
                                    Utility.showToast(GamesActivity.this, getString(R.string.age_empty), Toast.LENGTH_SHORT);
                            }
                        });
                        showBottomSheet(dialogView, btnFilter);
                    } else {
                        removeFilterOfType(ApplicationFilterType.AGE);
                        tvNoResults.setVisibility(View.GONE);
                    }
                }
            }
        };
        btnFilterLocation.setOnClickListener(filterClickListener);
        btnFilterGender.setOnClickListener(filterClickListener);
        btnFilterAge.setOnClickListener(filterClickListener);

        // The presenter starts only after the adapter and every listener are in place;
        // mFiltersAreLocked is false here, so the call that follows takes the unlocked branch,
        // enabling the filters, hiding fabUnlock and loading games when online.
        mPresenter.start();
        setGamesFiltersLocked(mFiltersAreLocked);
    }

    @Override
    public void setPresenter(GamesContract.Presenter presenter) {
        // Preconditions.checkNotNull throws NullPointerException on null, so mPresenter is
        // non-null once this returns.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Games reload each time the screen resumes, but only when a connection is available.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.games.GamesActivity");
        super.onResume();

        // LOAD GAMES
        if (mPresenter != null && Utility.isInternetOn(this))
            mPresenter.loadGames();
    }

    @Override
    public void setProgressBarStatus(boolean isVisible) {
        pbGames.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGames() {
        // Re-points the full-list adapter at the current MainActivity.sGames reference and redraws
        // it; if a filtered adapter is installed on rvGames, the visible list does not change.
        mApplicationAdapter.setDataset(MainActivity.sGames);
        mApplicationAdapter.notifyDataSetChanged();
    }

    @Override
    public void setGamesFiltersLocked(boolean isLocked) {
        // The lock state is stored under isGamesLocked before the UI is updated; the three filter
        // buttons are disabled exactly when isLocked is true.
        SharedPreferences.Editor prefsEditor = MainActivity.sSharedPreferences.edit();
        prefsEditor.putBoolean("isGamesLocked", isLocked);
        prefsEditor.apply();

        btnFilterLocation.setEnabled(!isLocked);
        btnFilterGender.setEnabled(!isLocked);
        btnFilterAge.setEnabled(!isLocked);

        // Locked: the buttons are tinted grey and the list is replaced by the two unlock texts and
        // the price.
        if (isLocked) {
            // LOCKED
            fabUnlock.setImageDrawable(getDrawable(R.drawable.ic_lock_open_white_24dp));
            btnFilterLocation.getBackground().setColorFilter(this.getResources().
                            getColor(R.color.material_gray),
                    PorterDuff.Mode.SRC_IN);
            btnFilterGender.getBackground().setColorFilter(this.getResources().
                            getColor(R.color.material_gray),
                    PorterDuff.Mode.SRC_IN);
            btnFilterAge.getBackground().setColorFilter(this.getResources().
                            getColor(R.color.material_gray),
                    PorterDuff.Mode.SRC_IN);

            rvGames.setVisibility(View.GONE);

            tvUnlockFirst.setVisibility(View.VISIBLE);
            tvUnlockSecond.setVisibility(View.VISIBLE);
            tvUnlockPrice.setVisibility(View.VISIBLE);

        } else {
            // UNLOCKED
            fabUnlock.setImageDrawable(getDrawable(R.drawable.ic_lock_open_white_24dp));
            // Once unlocked, fabUnlock is hidden, and no code in this class makes it visible
            // again.
            fabUnlock.setVisibility(View.GONE);
            btnFilterLocation.getBackground().setColorFilter(this.getResources().
                            getColor(R.color.material_amber_light),
                    PorterDuff.Mode.SRC_IN);
            btnFilterGender.getBackground().setColorFilter(this.getResources().
                            getColor(R.color.material_amber_light),
                    PorterDuff.Mode.SRC_IN);
            btnFilterAge.getBackground().setColorFilter(this.getResources().
                            getColor(R.color.material_amber_light),
                    PorterDuff.Mode.SRC_IN);

            rvGames.setVisibility(View.VISIBLE);

            tvUnlockFirst.setVisibility(View.GONE);
            tvUnlockSecond.setVisibility(View.GONE);
            tvUnlockPrice.setVisibility(View.GONE);

            // LOAD GAMES
            if (Utility.isInternetOn(this))
                mPresenter.loadGames();
        }
    }

    @Override
    public void setAdapter(ApplicationAdapter applicationAdapter) {
        // Emptiness is judged from sFilteredApps, not from the adapter passed in; with only gender
        // filters, filter() calls this right after filterGamesByGender, so the text reflects what
        // that call has put in the list by then.
        if (sFilteredApps.isEmpty()) tvNoResults.setVisibility(View.VISIBLE);
        else tvNoResults.setVisibility(View.GONE);

        rvGames.setAdapter(applicationAdapter);
        // notifyDataSetChanged makes the new adapter draw its current contents, including items
        // added after it was built.
        applicationAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean areGamesFiltersLocked() {
        // Returns the in-memory flag, not the isGamesLocked preference written by
        // setGamesFiltersLocked.
        return mFiltersAreLocked;
    }

    private void removeFilterOfType(ApplicationFilterType filterType) {
        // Matches are collected first and removed in a second pass, because removing from mFilters
        // inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<ApplicationFilter> filtersToRemove = new ArrayList<>();
        for (ApplicationFilter filter : mFilters) {
            if (filter.getType() == filterType)
                filtersToRemove.add(filter);
        }
        for (ApplicationFilter filter : filtersToRemove) {
            mFilters.remove(filter);
        }

        // Refiltering runs even if nothing was removed; with mFilters now empty it puts the full
        // list back.
        filter();
    }

    private void filter() {
        // With no active filters the full-list adapter goes back on rvGames; tvNoResults is not
        // changed in this branch.
        if (mFilters.isEmpty())
            rvGames.setAdapter(mApplicationAdapter);
        else {
            // A new list and adapter are created on each refilter, so every filter set starts from
            // an empty result list.
            sFilteredApps = new ArrayList<>();
            sFilteredAppsAdapter = new ApplicationAdapter(GamesActivity.this, sFilteredApps, mListItemListener);
            boolean isLocationFilter = false;
            boolean isAgeFilter = false;
            // Each gender filter goes to the presenter as it is met, while location and age only
            // set flags, because both are handled by one combined presenter call after the loop.
            for (ApplicationFilter filter : mFilters) {
                switch (filter.getType()) {
                    case GENDER:
                        mPresenter.filterGamesByGender(filter.getParams().get(0));
                        break;
                    case NEAR:
                        isLocationFilter = true;
                        break;
                    case AGE:
                        isAgeFilter = true;
                }
            }
            // With only gender filters the prepared adapter is installed at once; otherwise the
            // combined call runs. Example: AGE alone with bounds 25 and 40 gives
            // filterGamesByAgeAndLocation(25, 40, "%"), and NEAR alone gives (18, 99, the user's
            // country).
            if (!isAgeFilter && !isLocationFilter)
                setAdapter(sFilteredAppsAdapter);
            else {
                mPresenter.filterGamesByAgeAndLocation((isAgeFilter ? mAgeFrom : 18), (isAgeFilter ? mAgeTo : 99),
                        (isLocationFilter ? MainActivity.sUser.getCountry() : "%"));
            }
        }
    }

    private void showBottomSheet(View filterView, final Button buttonClicked) {
        // The cancel listener is replaced on each call so that it deselects and re-tints whichever
        // button opened this sheet; it runs only when the user cancels the sheet, not on the
        // dismiss() calls made after a choice.
        mBsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                buttonClicked.setSelected(false);
                buttonClicked.getBackground().setColorFilter(GamesActivity.this.getResources().
                                getColor(R.color.material_amber_light),
                        PorterDuff.Mode.SRC_IN);
            }
        });

        // The content is replaced on each call because the gender and age sheets share mBsd.
        mBsd.setContentView(filterView);
        mBsd.show();
    }
}
