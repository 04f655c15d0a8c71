/*
 * Shows a row of round avatars for nearby people above a list of recent conversations, both filled
 * by a MessagesCenterPresenter through this class's view callbacks. onCreate binds the views,
 * builds an empty adapter and the listeners, and installs the presenter last. onResume and each
 * swipe refresh empty the avatar row, then ask the presenter for people and, when a local user was
 * found, for last messages; the answers come back through showPeople and showLastMessages. The
 * static fromActivity, taken from the launching intent's "from" extra, decides where the buttons
 * lead and whether onResume closes the screen.
 */
package com.mellevia.appgelica.messages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.messagesCenter.MessageCenterAdapter;
import com.mellevia.appgelica.messagesCenter.MessagesCenterContract;
import com.mellevia.appgelica.messagesCenter.MessagesCenterPresenter;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;
import com.mellevia.appgelica.users.UsersActivity;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessagesActivity extends AppCompatActivity implements MessagesCenterContract.View {

    private final static String TAG = "MessagesActivity";
    private MessagesCenterContract.Presenter mPresenter;
    @BindView(R.id.messages_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.messages_nearby_users)
    LinearLayout llPeople;
    @BindView(R.id.messages_explanation)
    TextView tvExplanation;
    @BindView(R.id.messages_list)
    RecyclerView recyclerView;
    @BindView(R.id.messages_btn_online_users)
    FloatingActionButton fabOnlineUsers;
    @BindView(R.id.messages_btn_discover)
    FloatingActionButton fabDiscover;
    private MessageCenterAdapter mMessageCenterAdapter;
    private UserL mUser; //current authenticated user
    private MessageCenterAdapter.OnItemClickListener mListItemListener;
    /**
     * Static, so one value is shared by every instance; set in onCreate from the "from" extra and
     * compared in both button handlers and in onResume.
     */
    public static String fromActivity;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this moment to Firebase Performance's app-start trace; onStart and onResume
        // report theirs the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.messages.MessagesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        Toolbar toolbar = findViewById(R.id.messages_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow's click reaches onOptionsItemSelected as android.R.id.home, which finishes
        // the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        sharedPreferences =  getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Looks up the user saved under "userId", or id 0 if none was saved; a null result is what
        // later skips loading last messages.
        mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId",0));

        // Must come after setContentView, since the annotated views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        fromActivity = getIntent().getStringExtra("from");

        Log.d(TAG, "(onCreate) fromActivity: "+fromActivity);

        //set listener
        mListItemListener = new MessageCenterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserL receiver, View v) {
                DiscoverActivity.sendEvent(MessagesActivity.this,20);
                Log.d(TAG, "receiver: " + receiver.toString());
                Log.d(TAG, "receiver id: " + receiver.getId());
                Log.d(TAG, "receiver remote id: " + receiver.getRemoteId());
                Intent i = new Intent(MessagesActivity.this, ChatActivity.class);
                i.putExtra("receiver", receiver);
                startActivity(i);
            }
        };


        // Starts with an empty user list and an empty message map; showLastMessages later replaces
        // both.
        mMessageCenterAdapter = new MessageCenterAdapter(this, new ArrayList<UserL>(), new HashMap<String, ChatMessage>(), mListItemListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mMessageCenterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));




        //set listeners to fabs
        fabOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coming from discover, this opens UsersActivity tagged "from" messages; from
                // anywhere else it only closes this screen.
                if(fromActivity.equals("discover")) {
                    Intent i = new Intent(MessagesActivity.this, UsersActivity.class);
                    i.putExtra("from", "messages");
                    startActivity(i);
                }else{
                    finish();
                }


            }
        });

        fabDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When opened from users, UsersActivity's static fromActivity is first reset to an
                // empty string; in every case this screen then closes.
                if(fromActivity.equals("users")){
                    UsersActivity.fromActivity = "";
                }
                finish();

            }
        });

        // The explanation stays hidden once the refresh that reached 10 hid it
        if (sharedPreferences.getInt("timesRefreshedMessageCenter", 0) >= 10) tvExplanation.setVisibility(View.GONE);

        // A swipe repeats onResume's loading without its Internet check, emptying the avatar row
        // first so showPeople does not append duplicates.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                //Empty past people, if any
                llPeople.removeAllViews();

                //Load people from country
                mPresenter.loadPeopleFromCountry();

                //Load Last Messages
                //If user status is not anonymous
                if(mUser != null) {
                    mPresenter.loadLastMessages();
                }

                // The counter survives restarts and moves 0 to 1, 1 to 2 and so on; once it holds
                // 10 it is never written again.
                int timesRefreshed = sharedPreferences.getInt("timesRefreshedMessageCenter",0);



                if(timesRefreshed<10){
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    if(timesRefreshed==0){
                        editor.putInt("timesRefreshedMessageCenter",1);
                    }else{
                        timesRefreshed++;
                        editor.putInt("timesRefreshedMessageCenter",timesRefreshed);

                        // Example: a stored 9 becomes 10 on this refresh and hides the text at
                        // once; after that timesRefreshed<10 fails on every refresh.
                        if(timesRefreshed==10){
                            tvExplanation.setVisibility(View.GONE);
                        }
                    }

                    // apply saves in the background, so the refresh does not wait on disk.
                    editor.apply();


                }
            }
        });



        // Installed last, once views and listeners exist; onResume, which always follows onCreate,
        // relies on mPresenter already being set.
        setPresenter(new MessagesCenterPresenter(this, this));

    }


    @Override
    public void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.messages.MessagesActivity");
        super.onResume();

        Log.d(TAG, "(onResume) fromActivity: "+fromActivity);

        // finish only schedules the close, so the loading below still runs in this call.
        if(fromActivity.equals("")){
            finish();
        }

        //Verify if there is Internet
        if(Utility.isInternetOn(MessagesActivity.this)) {

            //Empty past people, if any
            llPeople.removeAllViews();

            //Load people from country
            mPresenter.loadPeopleFromCountry();

            //If user status is not anonymous
            if(mUser != null) {
                //Load Last Messages
                mPresenter.loadLastMessages();
            }
        }else{
            // Without a connection nothing is cleared or loaded, so the row and list keep what
            // they showed before.
            Utility.showToast(MessagesActivity.this,getString(R.string.no_internet_warning),Toast.LENGTH_LONG);
        }

        setNoConversationsLabelStatus(MainActivity.sUser==null);


    }


    @Override
    public void setPresenter(MessagesCenterContract.Presenter presenter) {
        // A null presenter throws NullPointerException here, before start could be called on it.
        mPresenter = Preconditions.checkNotNull(presenter);
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showPeople(ArrayList<UserL> users) {

        // The spinner stops as soon as people arrive, even for an empty list that adds nothing.
        swipeRefreshLayout.setRefreshing(false);

        if(!users.isEmpty()) {
            for(final UserL user : users){

                //Please note that is  compulsory to user remote id to establish a chat because
                //local database ids are different to each user and global remote id

                if(user.getRemoteId() == 0) {
                    // Example: remote id 0 and local id 42 leave here as remote id 42, which the
                    // picture task and the profile screen then receive.
                    user.setRemoteId(user.getId());
                }

                Log.d(TAG, "User: " + user.toString());
                Log.d(TAG, "User id: " + user.getId());
                Log.d(TAG, "User remote id: " + user.getRemoteId());

                CircleImageView civUser = new CircleImageView(MessagesActivity.this);

                int width;
                int density = getResources().getDisplayMetrics().densityDpi;

                Log.d(TAG,"density: "+ density);

                // Width in pixels by density: high gets 100, extra-high 150, and every other
                // density, lower or higher, 200.
                switch(density){
                    case DisplayMetrics.DENSITY_HIGH:
                        width = 100;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        width = 150;
                        break;
                    default:
                        width = 200;
                        break;
                }

                // Height follows the image; the 10-pixel right margin separates avatars in the
                // row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 10, 0);
                civUser.setLayoutParams(params);
                // Starts the picture task for this user's remote id, handing it the new avatar
                // view to fill.
                new DownloadPictureTask(this,user.getRemoteId(),0,civUser,200).execute();

                // The listener captures this iteration's final user, so each avatar opens its own
                // user's profile.
                civUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Send statistics event
                        DiscoverActivity.sendEvent(MessagesActivity.this,62);
                        Intent i = new Intent(MessagesActivity.this, UserProfileNeoActivity.class);
                        i.putExtra("user",user);
                        startActivity(i);
                    }
                });

                llPeople.addView(civUser);
            }
        }


    }

    @Override
    public void showLastMessages(ArrayList<UserL> users, Map<String, ChatMessage> messages) {
        for(UserL u: users){
            Log.d(TAG, "user: " + u.toString());
        }

        for (Map.Entry<String, ChatMessage> entry : messages.entrySet()) {
            String key = entry.getKey();
            ChatMessage value = entry.getValue();
            Log.d(TAG, "last message key: " + key);
            Log.d(TAG, "last message value: " + value.toString());

        }

        // List and map are replaced whole and the entire list redrawn; nothing is merged with
        // earlier data.
        mMessageCenterAdapter.setDataset(users);
        mMessageCenterAdapter.setLastMessagesMap(messages);
        mMessageCenterAdapter.notifyDataSetChanged();

    }

    /**
     * Both progress callbacks drive the one spinner, so whichever loader reports last decides
     * whether it shows.
     */
    @Override
    public void setMessagesProgressStatus(boolean active) {
        swipeRefreshLayout.setRefreshing(active);
    }

    @Override
    public void setPeopleProgressStatus(boolean active) {
        swipeRefreshLayout.setRefreshing(active);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.messages.MessagesActivity");
        super.onStart();
    }

    @Override
    public void setLabelText(String text) {

    }

    @Override
    public void setNoConversationsLabelStatus(boolean status) {

    }
}
