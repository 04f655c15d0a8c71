/*
 * Acts as the applications screen's view. It inflates fragment_applications, binds the progress
 * bar and two buttons, and forwards button taps to the presenter: one loads all applications, the
 * other loads the users of one fixed package. The presenter has to be set through setPresenter
 * before onResume or any tap, since both call it. Results reaching showApplications and showUsers
 * are only written to the debug log, and setLoading toggles the progress bar.
 */
package com.mellevia.appgelica.applications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.user.UserL;

import java.util.List;

public class ApplicationsFragment extends Fragment implements ApplicationsContract.View {

    @BindView(R.id.applications_progress)
    ProgressBar progress;
    @BindView(R.id.btn_applications_all)
    Button btnApplications;
    @BindView(R.id.btn_application_users)
    Button btnApplicationUsers;

    private ApplicationsContract.Presenter mPresenter;

    public ApplicationsFragment() {
        // Required empty public constructor
    }

    public static ApplicationsFragment newInstance() {
        return new ApplicationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applications, container, false);
        // Must run before the listeners are attached, since it assigns the button fields used
        // below.
        ButterKnife.bind(this, view);
        btnApplications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.loadApplications();
            }
        });

        btnApplicationUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name is fixed here, so this button only ever asks for users of that
                // one app.
                mPresenter.loadApplicationUser("com.whatsapp");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, so coming back to the screen triggers it again.
        mPresenter.start();
    }

    @Override
    public void setPresenter(ApplicationsContract.Presenter presenter) {
        // A null presenter throws NullPointerException here instead of later at a tap or resume.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showApplications(List<Application> applicationList) {
        for (Application a : applicationList) {
            Log.d("ApplicationsFragment", "app package: " + a.getPackageName() + "");
        }
    }

    @Override
    public void showUsers(List<UserL> users) {
        for (UserL user : users) {
            Log.d("ApplicationsFragment", "user name: " + user.getName() + "");
        }
    }

    @Override
    public void setLoading(boolean active) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        progress.setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
