package com.mellevia.appgelica.appOverview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.comment.Comment;
import com.mellevia.appgelica.model.label.TopLabel;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A {@link AppCompatActivity} showing the overview page of an application,
 * where users are able to check: name, publisher, rating, downloads, users, comments and top labels
 */
public class ApplicationOverviewActivity extends AppCompatActivity implements ApplicationOverviewContract.View {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.app_overview_icon)                               ImageView ivIcon;
    @BindView(R.id.app_overview_name)                               TextView tvAppName;
    @BindView(R.id.app_overview_publisher)                          TextView tvAppPublisher;
    @BindView(R.id.app_overview_refresh_layout)                     SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.app_overview_people_list)                        RecyclerView rvPeopleList;
    @BindView(R.id.app_overview_rating)                             RatingBar rbRating;
    @BindView(R.id.app_overview_downloads)                          TextView tvDownloads;
    @BindView(R.id.app_overview_downloads_icon)                     ImageView ivDownloads;

    private CommentAdapter mCommentsAdapter;
    private PeopleAdapter mPeopleAdapter;
    /**
     * Starts as an empty list and is later swapped for the list the presenter delivers.
     */
    private ArrayList<UserL> mAppUsers;
    private ArrayList<Comment> mAppComments;
    private ArrayList<TopLabel> mTopLabels;

    private ApplicationOverviewContract.Presenter mPresenter;
    private ApplicationC mApplication;

    @Override
    protected void onStart() {
        // Records start timing under this activity's fully qualified class name.
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.appOverview.ApplicationOverviewActivity");
        // The language setting is applied before super.onStart so the views pick up the chosen
        // locale.
        Utility.applyLanguageSetting(this);
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.appOverview.ApplicationOverviewActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_overview_new);
        Toolbar myToolbar = findViewById(R.id.app_overview_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Binding has to follow setContentView, because the bound views only exist after the
        // layout is inflated.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Requires an "application" parcelable extra; without extras this line throws a
        // NullPointerException.
        mApplication = extras.getParcelable("application");

        // setPresenter also calls start(), which creates the services, so the load calls below
        // depend on this order.
        setPresenter(new ApplicationOverviewPresenter(ApplicationOverviewActivity.this, ApplicationOverviewActivity.this, mApplication));

        mAppUsers = new ArrayList<>();
        mAppComments = new ArrayList<>();
        mTopLabels = new ArrayList<>();

        // The icon from the installed package is used first; if the app is not installed, the icon
        // URL from the local store is used, then the one carried by the extra.
        try {
            Drawable icon = getPackageManager().getApplicationIcon(mApplication.getPackageName());
            ivIcon.setImageDrawable(icon);
        } catch (Exception e) {
            Log.d("package icon error", ""+e.getMessage());

            List<Application> foundApps = Application.find(Application.class, "package_name = ?", mApplication.getPackageName());

            if (foundApps.isEmpty()){
                Glide.with(ApplicationOverviewActivity.this).load(mApplication.getIcon()).into(ivIcon);
            } else {
                Application app = foundApps.get(0);
                Glide.with(ApplicationOverviewActivity.this).load(app.getIcon()).into(ivIcon);
            }
        }

        // A publisher of "-" disables the store link on the icon.
        if (!mApplication.getPublisher().equals("-")) {
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tries the store app first and falls back to the web store page when no
                        // activity handles market links.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mApplication.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + mApplication.getPackageName())));
                    }
                }
            });
        }

        String appName = Utility.getApplicationNameFromPackage(ApplicationOverviewActivity.this, mApplication.getPackageName());
        // "?" means the package name could not be resolved locally, so the name from the extra is
        // shown instead.
        tvAppName.setText(appName.equals("?") ? mApplication.getName() : appName);

        tvAppPublisher.setText(mApplication.getPublisher());

        // A rating of 0 hides the bar instead of showing empty stars.
        if (mApplication.getRating() == 0){
            rbRating.setVisibility(View.GONE);
        } else {
            rbRating.setRating((float) mApplication.getRating());
        }

        if (mApplication.getDownloads() == null){
            tvDownloads.setVisibility(View.GONE);
            ivDownloads.setVisibility(View.GONE);
        } else {
            tvDownloads.setText(mApplication.getDownloads());
        }

        // Swipe-to-refresh is disabled; the layout serves only as a progress indicator.
        swipeRefreshLayout.setEnabled(false);

        rvPeopleList.setHasFixedSize(true);
        rvPeopleList.setLayoutManager(new LinearLayoutManager(ApplicationOverviewActivity.this));

        mPeopleAdapter = new PeopleAdapter(ApplicationOverviewActivity.this, mAppUsers, new PeopleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserL item, View view) {
                // 62 and 31 below are analytics event codes passed through to sendEvent.
                DiscoverActivity.sendEvent(ApplicationOverviewActivity.this, 62);
                Intent intent = new Intent(ApplicationOverviewActivity.this, UserProfileNeoActivity.class);
                intent.putExtra("user", item);
                startActivity(intent);
            }
        });

        mCommentsAdapter = new CommentAdapter(ApplicationOverviewActivity.this, mAppComments, new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Comment item, View view) {
                DiscoverActivity.sendEvent(ApplicationOverviewActivity.this, 31);
                mPresenter.goToUsersProfile(item.getUserId());
            }
        });

        // When offline nothing is loaded, so both lists stay empty. Users are shown when they
        // arrive; comments are only stored.
        if (Utility.isInternetOn(ApplicationOverviewActivity.this)){
            mPresenter.loadApplicationUsers(true);
            mPresenter.loadComments(false);
            mPresenter.loadTopLabels();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(ApplicationOverviewContract.Presenter presenter) {
        // Fails fast on a null presenter and starts it right away.
        mPresenter = Preconditions.checkNotNull(presenter);
        mPresenter.start();
    }

    @Override
    public void showUsers() {
        // The same RecyclerView shows either users or comments, depending on which adapter is
        // attached.
        rvPeopleList.setAdapter(mPeopleAdapter);
        mPeopleAdapter.notifyDataSetChanged();
    }

    @Override
    public void showComments() {
        rvPeopleList.setAdapter(mCommentsAdapter);
        mCommentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void addCommentToList(Comment comment) {
        // Adds to the current list and rebinds it, so the new comment appears at the end.
        mAppComments.add(comment);
        setComments(mAppComments);
        showComments();
    }

    @Override
    public void showTopLabels(ArrayList<TopLabel> labels) {
        mTopLabels = labels;
    }

    @Override
    public void setDataProgressStatus(boolean show) {
        swipeRefreshLayout.setRefreshing(show);
    }

    @Override
    public void setUsers(ArrayList<UserL> users) {
        // Replaces the list reference, so mAppUsers follows whatever the presenter last sent.
        mAppUsers = users;
        mPeopleAdapter.setDataset(mAppUsers);
    }

    @Override
    public void setComments(ArrayList<Comment> comments) {
        mAppComments = comments;
        mCommentsAdapter.setDataset(mAppComments);
    }

    @Override
    public void setTopLabelsLabelStatus(boolean status) {

    }

    private boolean thisUserHasUsedThisApp(){
        for (UserL user : mAppUsers) {
            // The current user's remote id comes from shared preferences and defaults to 0 when it
            // is unset.
            if (user.getId() == MainActivity.sSharedPreferences.getLong("remoteUserId",0))
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.appOverview.ApplicationOverviewActivity");
        super.onResume();
    }
}
