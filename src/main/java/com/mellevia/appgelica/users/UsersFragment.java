/*
 * Fragment form of the users screen: onCreateView inflates and binds the layout, and onViewCreated
 * sets the title, builds the adapter, wires the filter pair, attaches a UsersPresenter and replays
 * the saved filter. Filter changes follow the same store, clear, show and load sequence as the
 * activity. Loading shows or hides a ProgressBar, and row taps open UserProfileActivity.
 */
package com.mellevia.appgelica.users;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileActivity;

import java.util.ArrayList;

/**
 * Fragment variant of the online users list; it reads and stores DiscoverActivity.sUsersOnline and
 * MainActivity.sSharedPreferences instead of the activity's list and preferences.
 */
public class UsersFragment extends Fragment implements UsersContract.View {

    @BindView(R.id.users_progress)
    ProgressBar pbUsers;

    @BindView(R.id.users_list)
    RecyclerView rvUsers;
    @BindView(R.id.users_filter_male)
    FloatingActionButton fabMale;
    @BindView(R.id.users_filter_female)
    FloatingActionButton fabFemale;

    private UsersAdapter mUsersAdapter;
    private UsersAdapter.OnItemClickListener mListItemListener;
    private UsersContract.Presenter mPresenter;
    private String mSelectedGenderFilter;

    /**
     * The empty public constructor lets the system recreate the fragment; newInstance is the usual
     * way to obtain one.
     */
    public UsersFragment() {}

    public static UsersFragment newInstance() {
        return new UsersFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_users, container, false);

        // Binding here fills the view fields before onViewCreated uses them.
        ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.title_fragment_users));

        // Tapping a row opens UserProfileActivity with a new UserL built from the tapped one,
        // under "user".
        mUsersAdapter = new UsersAdapter(getContext(), new ArrayList<UserL>(), new UsersAdapter.OnItemClickListener() {
            @Override public void onItemClick(UserL user, View v) {
                Log.d("UsersFragment", "tapped on item list");
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("user", new UserL(user));
                startActivity(intent);
            }
        });

        rvUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        rvUsers.setHasFixedSize(true);
        rvUsers.setAdapter(mUsersAdapter);

        // Turning one button on while the other is on runs toggleFilterStatus twice, so loadPeople
        // is called twice with the same final filter.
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

        // The presenter is attached before the saved filter is replayed, since toggleFilterStatus
        // needs mPresenter.
        setPresenter(new UsersPresenter(this, getContext()));

        // The saved filter is read from MainActivity's static preferences; only "male" or "female"
        // select a button.
        mSelectedGenderFilter = MainActivity.sSharedPreferences.getString("onlineUsersFilter", null);
        if (mSelectedGenderFilter != null) {
            if (mSelectedGenderFilter.equals("male")) {
                toggleFilterStatus(fabMale);
            } else if (mSelectedGenderFilter.equals("female")) {
                toggleFilterStatus(fabFemale);
            }
        }
    }

    private void toggleFilterStatus(FloatingActionButton fab) {
        fab.setSelected(!fab.isSelected());
        Drawable background = fab.getBackground();
        // A selected male button is tinted material_teal, a selected female one material_pink, and
        // an unselected one material_gray.
        background.setColorFilter(ResourcesCompat.getColor(getResources(), fab.isSelected()
                                          ? fab.equals(fabMale)
                                            ? R.color.material_teal
                                            : R.color.material_pink
                                          : R.color.material_gray,
                                   null
                           ), PorterDuff.Mode.SRC_IN);

        // If both buttons are on for a moment, male takes precedence.
        mSelectedGenderFilter = fabMale.isSelected()
                              ? "male"
                              : fabFemale.isSelected() ? "female" : null;

        SharedPreferences.Editor editor = MainActivity.sSharedPreferences.edit();
        editor.putString("onlineUsersFilter", mSelectedGenderFilter);
        editor.apply();

        // Replacing the shared list before showPeople empties the visible rows until the presenter
        // fills a new list.
        DiscoverActivity.sUsersOnline = new ArrayList<>();

        showPeople();
        mPresenter.loadPeople(mSelectedGenderFilter);
    }

    @Override
    public void setPresenter(@NonNull UsersContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
        mPresenter.start();
    }

    @Override
    public void showPeople() {

        Log.d("UsersFragment", "called showPeople");
        Log.d("UsersFragment", "DiscoverActivity.sUsersOnline size: " + DiscoverActivity.sUsersOnline.size());

        // The adapter is pointed at the current shared list on each call, since toggleFilterStatus
        // replaces that list object.
        mUsersAdapter.setDataset(DiscoverActivity.sUsersOnline);
        mUsersAdapter.notifyDataSetChanged();

    }

    @Override
    public void setProgressStatus(boolean active) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        pbUsers.setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
