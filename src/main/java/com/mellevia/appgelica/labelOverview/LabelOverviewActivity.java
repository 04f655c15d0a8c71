/*
 * Shows one label in two tabs: the people tied to it, and its apps split into awesome, ok and bad
 * lists. onCreate reads the label from the intent, binds the views, builds the adapters, then
 * gives a LabelOverviewPresenter this view and starts it; the presenter fills the screen back
 * through showPeople, showApps and setProgressStatus. The People and Apps buttons and the
 * swipe-to-refresh gesture all go back through the presenter. Tapping a person or an app opens its
 * detail screen, and the add button opens the user's apps together with the label and the apps now
 * shown.
 */
package com.mellevia.appgelica.labelOverview;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.appOverview.PeopleAdapter;
import com.mellevia.appgelica.applications.ApplicationLAdapter;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.ApplicationL;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.trends.DividerItemDecoration;
import com.mellevia.appgelica.userApps.UserAppsActivity;
import com.mellevia.appgelica.userProfile.UserProfileActivity;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;

public class LabelOverviewActivity extends AppCompatActivity implements LabelOverviewContract.View {

    // UI Elements
    @BindView(R.id.label_overview_people_list)
    RecyclerView rvListPeople;
    @BindView(R.id.label_overview_label_awesome)
    TextView tvLabelAwesome;
    @BindView(R.id.label_overview_apps_list_awesome)
    RecyclerView rvAwesomeApps;
    @BindView(R.id.label_overview_label_ok)
    TextView tvLabelOk;
    @BindView(R.id.label_overview_apps_list_ok)
    RecyclerView rvOkApps;
    @BindView(R.id.label_overview_label_bad)
    TextView tvLabelBad;
    @BindView(R.id.label_overview_apps_list_bad)
    RecyclerView rvBadApps;
    @BindView(R.id.label_overview_btn_people)
    Button btnPeople;
    @BindView(R.id.label_overview_btn_apps)
    Button btnApps;
    @BindView(R.id.label_overview_btn_add_app)
    FloatingActionButton btnAddApp;
    @BindView(R.id.label_overview_progress)
    ProgressBar pbLabel;
    @BindView(R.id.label_overview_refresh_layout)
    SwipeRefreshLayout srlLabel;

    private ApplicationLAdapter mAwesomeAppsAdapter;
    private ApplicationLAdapter mOkAppsAdapter;
    private ApplicationLAdapter mBadAppsAdapter;
    private PeopleAdapter mPeopleAdapter;
    /**
     * The apps of all three ratings together, handed to UserAppsActivity when adding; empty until
     * the first showApps call.
     */
    private ArrayList<ApplicationL> mAppsList;
    /**
     * Read from the "label" extra in onCreate; it sets the title and is passed to the presenter
     * and the add-app screen.
     */
    private LabelQ mLabel;

    private LabelOverviewContract.Presenter mPresenter;


    @Override
    protected void onStart() {
        // Records a Firebase Performance start-up timing mark under this class name, and the
        // language setting is applied before the superclass onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.labelOverview.LabelOverviewActivity");
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.labelOverview.LabelOverviewActivity");

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.labelOverview.LabelOverviewActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_overview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras with a parcelable "label"; without it this line
        // or the setTitle call below throws NullPointerException.
        mLabel = getIntent().getExtras().getParcelable("label");

        setTitle(mLabel.getName());

        // Binding has to follow setContentView because the views are looked up in the window's
        // content; every @BindView field is null until this call.
        ButterKnife.bind(this);

        mPeopleAdapter = new PeopleAdapter(LabelOverviewActivity.this, new ArrayList<UserL>(), new PeopleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserL user, View view) {
                MainActivity.sendEvent(LabelOverviewActivity.this, 62);
                Intent profileUserIntent = new Intent(LabelOverviewActivity.this, UserProfileActivity.class);
                profileUserIntent.putExtra("user", user);
                startActivity(profileUserIntent);
            }
        });

        // One listener serves all three app lists; it wraps the tapped ApplicationL in an
        // ApplicationC and sends that under the "application" extra.
        ApplicationLAdapter.OnItemClickListener onAppItemClickListener = new ApplicationLAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ApplicationL application, View view) {
                MainActivity.sendEvent(LabelOverviewActivity.this, 2);
                Intent appIntent = new Intent(LabelOverviewActivity.this, ApplicationOverviewActivity.class);
                appIntent.putExtra("application", new ApplicationC(application));
                startActivity(appIntent);
            }
        };

        mAwesomeAppsAdapter = new ApplicationLAdapter(LabelOverviewActivity.this, new ArrayList<ApplicationL>(), onAppItemClickListener);
        mOkAppsAdapter = new ApplicationLAdapter(LabelOverviewActivity.this, new ArrayList<ApplicationL>(), onAppItemClickListener);
        mBadAppsAdapter = new ApplicationLAdapter(LabelOverviewActivity.this, new ArrayList<ApplicationL>(), onAppItemClickListener);

        mAppsList = new ArrayList<>();

        // The adapters and mAppsList are created before this point because the presenter reports
        // back through showPeople and showApps, which write into them.
        setPresenter(new LabelOverviewPresenter(this, LabelOverviewActivity.this, mLabel));
        mPresenter.start();

        btnPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call the presenter
                mPresenter.loadPeople(true);
            }
        });

        btnApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call the presenter
                mPresenter.loadApps(true);
            }
        });

        srlLabel.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the presenter's start and hides the swipe spinner at once, so
                // any loading state shows only through pbLabel via setProgressStatus.
                mPresenter.start();
                srlLabel.setRefreshing(false);

            }
        });

        // One divider instance decorates all four lists, but each list gets its own
        // LinearLayoutManager since a layout manager can be attached to only one RecyclerView.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(LabelOverviewActivity.this, LinearLayoutManager.VERTICAL);

        // List people in label
        rvListPeople.setHasFixedSize(true);
        rvListPeople.setLayoutManager(new LinearLayoutManager(LabelOverviewActivity.this));
        rvListPeople.addItemDecoration(dividerItemDecoration);

        // List awesome apps in label
        rvAwesomeApps.setHasFixedSize(true);
        rvAwesomeApps.setLayoutManager(new LinearLayoutManager(LabelOverviewActivity.this));
        rvAwesomeApps.addItemDecoration(dividerItemDecoration);

        // List ok apps in label
        rvOkApps.setHasFixedSize(true);
        rvOkApps.setLayoutManager(new LinearLayoutManager(LabelOverviewActivity.this));
        rvOkApps.addItemDecoration(dividerItemDecoration);

        // List bad apps in label
        rvBadApps.setHasFixedSize(true);
        rvBadApps.setLayoutManager(new LinearLayoutManager(LabelOverviewActivity.this));
        rvBadApps.addItemDecoration(dividerItemDecoration);

        // Add application to label
        btnAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent userAppsIntent = new Intent(LabelOverviewActivity.this, UserAppsActivity.class);
                userAppsIntent.putExtra("label", mLabel);
                // Sends the apps from the latest showApps call, or an empty list if the apps tab
                // was never shown.
                userAppsIntent.putExtra("apps", mAppsList);
                startActivity(userAppsIntent);
            }
        });

        // Chosen once from connectivity at creation; nothing in this class updates it later.
        btnAddApp.setVisibility(Utility.isInternetOn(LabelOverviewActivity.this) ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in onCreate; it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(LabelOverviewContract.Presenter presenter) {
        // A null presenter throws NullPointerException here rather than failing at first use.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showPeople(ArrayList<UserL> usersList) {
        // The active tab is marked by the darker teal and the other by the light teal; showApps
        // swaps them.
        btnPeople.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_teal, null));
        btnApps.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_teal_light, null));

        rvAwesomeApps.setVisibility(View.GONE);
        tvLabelAwesome.setVisibility(View.GONE);
        rvOkApps.setVisibility(View.GONE);
        tvLabelOk.setVisibility(View.GONE);
        rvBadApps.setVisibility(View.GONE);
        tvLabelBad.setVisibility(View.GONE);

        // The dataset is replaced and the adapter re-attached on each call, so a repeated load
        // replaces what was shown.
        mPeopleAdapter.setDataset(usersList);
        mPeopleAdapter.notifyDataSetChanged();
        rvListPeople.setVisibility(View.VISIBLE);
        rvListPeople.setAdapter(mPeopleAdapter);
    }

    @Override
    public void showApps(ArrayList<ApplicationL> awesomeApplicationsList, ArrayList<ApplicationL> okApplicationsList,
                         ArrayList<ApplicationL> badApplicationsList) {
        btnPeople.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_teal_light, null));
        btnApps.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_teal, null));

        rvListPeople.setVisibility(View.GONE);

        // mAppsList holds the apps of the latest showApps call.
        mAppsList.clear();
        // Order is awesome, then ok, then bad, so mAppsList follows the on-screen order.
        mAppsList.addAll(awesomeApplicationsList);
        mAppsList.addAll(okApplicationsList);
        mAppsList.addAll(badApplicationsList);

        mAwesomeAppsAdapter.setDataset(awesomeApplicationsList);
        mAwesomeAppsAdapter.notifyDataSetChanged();
        mOkAppsAdapter.setDataset(okApplicationsList);
        mOkAppsAdapter.notifyDataSetChanged();
        mBadAppsAdapter.setDataset(badApplicationsList);
        mBadAppsAdapter.notifyDataSetChanged();

        rvAwesomeApps.setAdapter(mAwesomeAppsAdapter);
        // Each rating's header and list are shown only when that rating has apps. Example: 2
        // awesome, 0 ok and 1 bad app leave mAppsList with 3 entries and hide the ok header and
        // list, while awesome and bad stay visible.
        rvAwesomeApps.setVisibility(awesomeApplicationsList.isEmpty() ? View.GONE : View.VISIBLE);
        tvLabelAwesome.setVisibility(awesomeApplicationsList.isEmpty() ? View.GONE : View.VISIBLE);
        rvOkApps.setAdapter(mOkAppsAdapter);
        rvOkApps.setVisibility(okApplicationsList.isEmpty() ? View.GONE : View.VISIBLE);
        tvLabelOk.setVisibility(okApplicationsList.isEmpty() ? View.GONE : View.VISIBLE);
        rvBadApps.setAdapter(mBadAppsAdapter);
        rvBadApps.setVisibility(badApplicationsList.isEmpty() ? View.GONE : View.VISIBLE);
        tvLabelBad.setVisibility(badApplicationsList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setProgressStatus(boolean progress) {
        // While loading, both tab buttons are disabled so no further load starts from them; the
        // swipe refresh is not blocked here.
        pbLabel.setVisibility(progress ? View.VISIBLE : View.GONE);
        btnPeople.setEnabled(!progress);
        btnApps.setEnabled(!progress);
    }
}
