/*
 * Hosts the messages screen: a strip of nearby people's pictures, a list of conversations with
 * each partner's last message, and a panel whose button opens ProfileActivity. onViewCreated
 * creates the presenter, the list adapter and the click handlers, then starts the presenter.
 * onResume and a swipe refresh both ask the presenter to reload people and, when
 * MainActivity.sUser is set, last messages. The presenter answers through showPeople,
 * showLastMessages and the label and progress setters. A refresh counter kept in preferences hides
 * the explanation text once it reaches 10.
 */
package com.mellevia.appgelica.messagesCenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.chat.ChatActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.profile.ProfileActivity;
import com.mellevia.appgelica.trends.DividerItemDecoration;
import com.mellevia.appgelica.userProfile.UserProfileActivity;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessagesCenterFragment extends Fragment implements MessagesCenterContract.View {

    /**
     * Built once in onViewCreated with empty data; showLastMessages later swaps its list and map.
     */
    private MessageCenterAdapter mMessageCenterAdapter;

    private MessageCenterAdapter.OnItemClickListener mListItemListener;

    @BindView(R.id.message_center_swipe_container) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.message_center_people_warning) TextView tvLocationWarning;
    @BindView(R.id.message_center_people_label) TextView tvLabel;
    @BindView(R.id.message_center_people_progress) ProgressBar pbPeople;
    @BindView(R.id.message_center_no_people_label) TextView tvNoPeopleLabel;
    @BindView(R.id.message_center_conversations) RecyclerView rvConversations;
    @BindView(R.id.message_center_messages_progress) ProgressBar pbMessages;
    @BindView(R.id.message_center_no_conversations_label) TextView tvNoConversationsLabel;
    @BindView(R.id.message_center_nearby_users) LinearLayout llPeople;
    @BindView(R.id.message_center_fb_layout) LinearLayout llFacebook;
    @BindView(R.id.message_center_fb_btn) Button btnGoToProfile;
    @BindView(R.id.message_center_discover_explanation) TextView tvExplanation;

    /**
     * Static, so one presenter is shared by every instance of this fragment, and each
     * onViewCreated replaces it with a new one.
     */
    public static MessagesCenterContract.Presenter sPresenter;

    public static MessagesCenterFragment newInstance() {
        return new MessagesCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages_center, container, false);
        // Fills the @BindView fields through MessagesCenterFragment_ViewBinding; every later use
        // of those fields depends on this running first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.title_activity_message_center));

        // This must come before sPresenter.start() below, which uses the presenter it assigns.
        setPresenter(new MessagesCenterPresenter(this, getContext()));

        // Opening a row sends event 20 and passes the row's user to ChatActivity as the "receiver"
        // extra.
        mListItemListener = new MessageCenterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserL user, View view) {
                MainActivity.sendEvent(getContext(), 20);
                Log.d("MessagesCenterFragment", "receiver: " + user.toString());
                Log.d("MessagesCenterFragment", "receiver id: " + user.getId());
                Log.d("MessagesCenterFragment", "receiver remote id: " + user.getRemoteId());
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("receiver", user);
                startActivity(intent);
            }
        };
        // Starts empty, so no rows appear until the presenter calls showLastMessages.
        mMessageCenterAdapter = new MessageCenterAdapter(getContext(), new ArrayList<UserL>(),
                new HashMap<String, ChatMessage>(), mListItemListener);

        // setHasFixedSize tells the list that its own size does not change with the adapter's
        // contents.
        rvConversations.setHasFixedSize(true);
        rvConversations.setAdapter(mMessageCenterAdapter);
        rvConversations.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), LinearLayoutManager.VERTICAL);
        rvConversations.addItemDecoration(dividerItemDecoration);

        // The panel shows only when the "hasPhoto" preference is false and MainActivity.sUser is
        // set. The same test runs again on refresh and in onResume.
        llFacebook.setVisibility(!MainActivity.sSharedPreferences.getBoolean("hasPhoto", false)
                && MainActivity.sUser != null ?
                View.VISIBLE : View.GONE
        );
        btnGoToProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ProfileActivity.class));
            }
        });

        // Called only after the adapter is attached, so presenter callbacks such as
        // showLastMessages have an adapter to update.
        sPresenter.start();

        // The explanation stays hidden once the refresh that reached 10 hid it
        if (MainActivity.sSharedPreferences.getInt("timesRefreshedMessageCenter", 0) >= 10) tvExplanation.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                llFacebook.setVisibility(!MainActivity.sSharedPreferences.getBoolean("hasPhoto", false)
                        && MainActivity.sUser != null ?
                        View.VISIBLE : View.GONE
                );
                llPeople.removeAllViews(); // To reload this info with the new one
                // People reload on every refresh, but last messages reload only when
                // MainActivity.sUser is set.
                sPresenter.loadPeopleFromCountry();
                if (MainActivity.sUser != null) sPresenter.loadLastMessages();

                // The discover explanation is hidden after the tenth refresh
                int timesRefreshed = MainActivity.sSharedPreferences.getInt("timesRefreshedMessageCenter", 0);
                // Trace of the counter: a stored 0 becomes 1. A stored 1 to 8 becomes that value
                // plus one. A stored 9 becomes 10, which is stored and also hides the explanation.
                // From 10 on, nothing is written.
                if ( timesRefreshed < 10) {
                    SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
                    if (timesRefreshed == 0)
                        editor.putInt("timesRefreshedMessageCenter", 1).apply();
                    else if (++timesRefreshed == 10) {
                        editor.putInt("timesRefreshedMessageCenter", timesRefreshed).apply();
                        tvExplanation.setVisibility(View.GONE);
                    }
                    else
                        editor.putInt("timesRefreshedMessageCenter", timesRefreshed).apply();
                }
            }
        });

        // Show the location warning and the no-conversations label
        if (MainActivity.sUser != null && MainActivity.sUser.getCountry()
                .equals(getContext().getString(R.string.no_location))) {
            // The warning appears only when the user's country equals the no_location string.
            tvLocationWarning.setVisibility(View.VISIBLE);
        }
        // loadLastMessages is skipped when MainActivity.sUser is null, so the empty label shows in
        // that case and is hidden otherwise.
        setNoConversationsLabelStatus(MainActivity.sUser == null);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("MessagesCenterFragment", "onResume");

        llFacebook.setVisibility(!MainActivity.sSharedPreferences.getBoolean("hasPhoto", false)
                && MainActivity.sUser != null ?
                View.VISIBLE : View.GONE
        );

        // Without a connection nothing reloads and only a long toast appears; only the connected
        // path clears the swipe spinner here.
        if (Utility.isInternetOn(getContext())) {
            llPeople.removeAllViews(); // To reload this info with the new one
            sPresenter.loadPeopleFromCountry();
            if (MainActivity.sUser != null) sPresenter.loadLastMessages();
            swipeRefreshLayout.setRefreshing(false);
        }
        else
            Utility.showToast(getContext(), getString(R.string.no_internet_warning), Toast.LENGTH_LONG);

        setNoConversationsLabelStatus(MainActivity.sUser == null);

    }

    @Override
    public void setPresenter(MessagesCenterContract.Presenter presenter) {
        // checkNotNull throws NullPointerException on a null argument, so this never stores null
        // in sPresenter.
        sPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showPeople(ArrayList<UserL> peopleArray) {
        // Stops the refresh spinner even for an empty list, in which case the no-people label
        // keeps whatever visibility it had.
        swipeRefreshLayout.setRefreshing(false);
        if (!peopleArray.isEmpty()) {
            tvNoPeopleLabel.setVisibility(View.GONE);
            // Each user adds a new picture to llPeople, so the removeAllViews calls before each
            // reload keep one picture per user.
            for (final UserL user: peopleArray) {
                Log.d("MessagesCenterFragment", "User: " + user.toString());
                Log.d("MessagesCenterFragment", "User id: " + user.getId());
                Log.d("MessagesCenterFragment", "User remote id: " + user.getRemoteId());
                CircleImageView imageView = new CircleImageView(getActivity());

                int density = getResources().getDisplayMetrics().densityDpi;
                Log.d("MessagesCenterFragment", "density: " + density);
                // Width in pixels by screen density: high gives 100, extra-high gives 150, and any
                // other density gives 200. For example, a 320 dpi screen (DENSITY_XHIGH) gets 150.
                int newWidth = 200; // default value
                switch (density) {
                    case DisplayMetrics.DENSITY_HIGH:
                        newWidth = 100;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        newWidth = 150;
                        break;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // A 10-pixel right margin spaces the pictures apart.
                params.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(params);
                new DownloadPictureTask(getContext(), user.getRemoteId(), 0,
                        imageView, 200).execute();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a picture sends event 62 and opens UserProfileActivity with the
                        // user as the "user" extra.
                        MainActivity.sendEvent(getContext(), 62);
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                });
                llPeople.addView(imageView);
            }
        }
    }

    @Override
    public void showLastMessages(ArrayList<UserL> users, Map<String, ChatMessage> lastMessages) {
        for(UserL user: users)
            Log.d("MessagesCenterFragment", "user: " + user.toString());
        for (Map.Entry<String, ChatMessage> message: lastMessages.entrySet()) {
            Log.d("MessagesCenterFragment", "last message key: " + message.getKey());
            Log.d("MessagesCenterFragment", "last message value: " + message.getValue().toString());
        }
        // The adapter keeps this list and this map themselves, not copies, so later changes the
        // caller makes to them appear on the next rebind.
        mMessageCenterAdapter.setDataset(users);
        mMessageCenterAdapter.setLastMessagesMap(lastMessages);
        // Update the adapter with the data
        mMessageCenterAdapter.notifyDataSetChanged();
    }

    // Changes properties of labels

    @Override
    public void setLabelText(String text) {
        tvLabel.setText(text);
    }

    @Override
    public void setNoConversationsLabelStatus(boolean status) {
        // Used both by the presenter and by this fragment's own onViewCreated and onResume.
        tvNoConversationsLabel.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPeopleProgressStatus(boolean status) {
        pbPeople.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMessagesProgressStatus(boolean status) {
        pbMessages.setVisibility(status ? View.VISIBLE : View.GONE);
    }
}
