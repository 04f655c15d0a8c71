/*
 * Shows the online users held in the shared DiscoverActivity.sUsersOnline list, with two gender
 * filter buttons and buttons that lead to the messages or discover screens. onCreate binds the
 * views, builds the adapter, attaches a UsersPresenter (which starts at once) and then replays the
 * saved filter. Each filter change stores the choice, empties the shared list, refreshes the
 * adapter and asks the presenter to load users for that gender. The presenter reports back through
 * showPeople and setProgressStatus, and the static fromActivity decides where the messages button
 * goes.
 */
package com.mellevia.appgelica.users;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.messages.MessagesActivity;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;

public class UsersActivity extends AppCompatActivity implements UsersContract.View {

    @BindView(R.id.users_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.users_list)
    RecyclerView rvUsers;
    @BindView(R.id.users_filter_male)
    FloatingActionButton fabMale;
    @BindView(R.id.users_filter_female)
    FloatingActionButton fabFemale;
    @BindView(R.id.users_btn_messages)
    FloatingActionButton fabMessages;
    @BindView(R.id.users_btn_discover)
    FloatingActionButton fabDiscover;

    private UsersAdapter mUsersAdapter;
    private UsersAdapter.OnItemClickListener mListItemListener;
    private UsersContract.Presenter mPresenter;
    private String mSelectedGenderFilter;

    SharedPreferences sharedPreferences;

    /**
     * Origin of this screen, taken from the "from" intent extra; it is public and static, so other
     * screens can change it, and an empty value makes onResume close the activity.
     */
    public static String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.users.UsersActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_users);

        Toolbar myToolbar = findViewById(R.id.users_toolbar);
        setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        setTitle("");

        ButterKnife.bind(this);
        // The refresh layout serves only as a spinner driven by setProgressStatus; disabling it
        // blocks pull-to-refresh gestures.
        swipeRefreshLayout.setEnabled(false);

        fromActivity = getIntent().getStringExtra("from");

        sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // The adapter starts with an empty list and showPeople later swaps in the shared list;
        // tapping a row opens that user's profile with the UserL under "user".
        mUsersAdapter = new UsersAdapter(UsersActivity.this, new ArrayList<UserL>(),
                new UsersAdapter.OnItemClickListener() {
                    @Override public void onItemClick(UserL user, View v) {
                        Log.d("UsersActivity", "tapped on item list");
                        Intent intent = new Intent(UsersActivity.this, UserProfileNeoActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                });

        rvUsers.setLayoutManager(new LinearLayoutManager(this));
        rvUsers.setHasFixedSize(true);
        rvUsers.setAdapter(mUsersAdapter);

        // The two filter buttons form an exclusive pair that may also be all off. Example: with
        // female on, tapping male turns male on (filter "male", a load runs) and then turns female
        // off (filter still "male", a second load runs). Tapping a selected button turns it off
        // and the filter becomes null.
        fabMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterStatus(fabMale);
                if (fabFemale.isSelected()) {
                    toggleFilterStatus(fabFemale);
                }
            }
        });

        fabFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterStatus(fabFemale);
                if (fabMale.isSelected()) {
                    toggleFilterStatus(fabMale);
                }
            }
        });

        fabMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from discover, messages opens as a new screen tagged "users"; from
                // anywhere else this screen just closes.
                if(fromActivity.equals("discover")){
                    Intent intent = new Intent(UsersActivity.this, MessagesActivity.class);
                    intent.putExtra("from", "users");
                    startActivity(intent);
                }else{
                    finish();
                }

            }
        });

        fabDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When opened from messages, MessagesActivity's origin is cleared before closing.
                if(fromActivity.equals("messages"))
                    MessagesActivity.fromActivity = "";

                finish();
            }
        });

        // The presenter must be set before the saved filter is replayed below, because
        // toggleFilterStatus calls mPresenter.loadPeople.
        setPresenter(new UsersPresenter(this, UsersActivity.this));

        // Only "male" or "female" select a button here; anything else leaves both buttons off.
        mSelectedGenderFilter = sharedPreferences.getString("onlineUsersFilter", null);

        if (mSelectedGenderFilter != null) {
            if (mSelectedGenderFilter.equals("male")) {
                toggleFilterStatus(fabMale);
            } else if (mSelectedGenderFilter.equals("female")) {
                toggleFilterStatus(fabFemale);
            }
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.users.UsersActivity");
        Utility.applyLanguageSetting(UsersActivity.this);
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.users.UsersActivity");
        super.onResume();

        // A cleared origin closes the screen as soon as it returns to the foreground.
        if(fromActivity.equals(""))
            finish();
    }

    @Override
    public void setPresenter(UsersContract.Presenter presenter) {
        // checkNotNull throws on a null presenter; start runs at once, so attaching a presenter
        // also begins its work.
        mPresenter = Preconditions.checkNotNull(presenter);
        mPresenter.start();
    }

    @Override
    public void showPeople() {
        Log.d("UsersActivity", "called showPeople");
        Log.d("UsersActivity", "DiscoverActivity.sUsersOnline size: " + DiscoverActivity.sUsersOnline.size());

        // The adapter keeps this shared list reference rather than a copy, so it shows whatever
        // the list holds at each notify.
        mUsersAdapter.setDataset(DiscoverActivity.sUsersOnline);
        mUsersAdapter.notifyDataSetChanged();
    }

    @Override
    public void setProgressStatus(boolean active) {
        swipeRefreshLayout.setRefreshing(active);
    }

    /**
     * Flips one button, recolours it and recomputes the filter from both buttons (male wins if
     * both are on). It then saves the filter, empties the shared list so old rows vanish at once,
     * and requests a fresh load.
     */
    private void toggleFilterStatus(FloatingActionButton fab) {
        fab.setSelected(!fab.isSelected());
        Drawable background = fab.getBackground();
        // SRC_IN tints the background: indigo_blue for a selected male button, berry for a
        // selected female one, material_gray when unselected.
        background.setColorFilter(ResourcesCompat.getColor(getResources(), fab.isSelected()
                        ? fab.equals(fabMale)
                        ? R.color.indigo_blue
                        : R.color.berry
                        : R.color.material_gray,
                null
        ), PorterDuff.Mode.SRC_IN);

        mSelectedGenderFilter = fabMale.isSelected()
                ? "male"
                : fabFemale.isSelected()
                ? "female"
                : null;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putString with null removes the key, so onCreate then reads back its null default.
        editor.putString("onlineUsersFilter", mSelectedGenderFilter);
        editor.apply();

        DiscoverActivity.sUsersOnline = new ArrayList<>();

        showPeople();
        mPresenter.loadPeople(mSelectedGenderFilter);
    }
}
