/*
 * Hosts the applications screen. It sets activity_application as the content, places an
 * ApplicationsFragment in contentFrame and builds an ApplicationsPresenter on that fragment.
 * onCreate, onStart and onResume each first record their time with Firebase Performance's
 * AppStartTrace under the activity's full class name.
 */
package com.mellevia.appgelica.applications;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.util.ActivityUtils;

public class ApplicationsActivity extends AppCompatActivity {

    private ApplicationsPresenter mApplicationsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.mellevia.appgelica.applications.ApplicationsActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application);

        // A recreated activity finds its fragment restored; else the fragment is added before the
        // presenter is built, so its views exist once the presenter calls back into it.
        ApplicationsFragment applicationsFragment = (ApplicationsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (applicationsFragment == null) {
            applicationsFragment = ApplicationsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), applicationsFragment, R.id.contentFrame);
        }

        // Create the presenter
        mApplicationsPresenter = new ApplicationsPresenter(applicationsFragment);

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.mellevia.appgelica.applications.ApplicationsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // As in onCreate and onResume, the time is recorded before the superclass call.
        AppStartTrace.setLauncherActivityOnStartTime("com.mellevia.appgelica.applications.ApplicationsActivity");
        super.onStart();
    }
}
