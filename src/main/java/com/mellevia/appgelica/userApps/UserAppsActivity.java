package com.mellevia.appgelica.userApps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.applications.ApplicationAdapter;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.ApplicationL;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.model.label.Qualification;
import com.mellevia.appgelica.model.label.QualificationsService;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's apps that the label (extra "label") doesn't have yet (extra "apps"); a tap gives the
 * app the label, as an ok app, and closes.
 */
public class UserAppsActivity extends AppCompatActivity {

    /**
     * Sent as the quality of every qualification this screen stores.
     */
    private static final long QUALITY_OK = 2;

    private LabelQ mLabel;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_apps);
        setSupportActionBar(findViewById(R.id.user_apps_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "label" extra is required; without it getName throws.
        mLabel = getIntent().getParcelableExtra("label");
        setTitle(mLabel.getName());

        // Seeded with the packages the label already has, so those apps are left out.
        Set<String> labelled = new HashSet<>();
        // The "apps" extra must be an ArrayList of ApplicationL; the cast is unchecked, and a
        // missing extra throws here.
        for (ApplicationL app : (ArrayList<ApplicationL>) getIntent().getSerializableExtra("apps")) {
            labelled.add(app.getPackageName());
        }
        ArrayList<ApplicationC> apps = new ArrayList<>();
        for (UserApplication userApplication : UserApplication.find(UserApplication.class, "user_id = ?",
                "" + MainActivity.sUser.getRemoteId())) {
            // User apps without a local Application row are skipped.
            List<Application> found = Application.find(Application.class, "package_name = ?", userApplication.getApplicationPackage());
            // add returns false for a package already in the set, so labelled apps and repeated
            // rows for one package are left out. Two rows for the same package show once.
            if (!found.isEmpty() && labelled.add(userApplication.getApplicationPackage())) {
                apps.add(new ApplicationC(found.get(0)));
            }
        }

        RecyclerView list = findViewById(R.id.user_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ApplicationAdapter(this, apps, new ApplicationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ApplicationC item, View v) {
                addToLabel(item.getPackageName());
            }
        }));
    }

    private void addToLabel(String packageName) {
        RetrofitClient.getInstance().create(QualificationsService.class)
                .storeQualification(SessionUtils.getInstance().getHeaders(), MainActivity.sUser.getRemoteId(),
                        packageName, QUALITY_OK, mLabel.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Qualification>() {
                    @Override
                    public void accept(Qualification qualification) throws Exception {
                        // The server id moves to remoteId and the local id is cleared, so Sugar
                        // saves the qualification as a new row.
                        qualification.setRemoteId(qualification.getId());
                        qualification.setId(null);
                        qualification.save();
                        // The shared list is updated only when it has already been loaded.
                        if (MainActivity.sUserQualifications != null) {
                            MainActivity.sUserQualifications.add(qualification);
                        }
                        // Closes only after the save succeeds. On an error the list stays open and
                        // the app can be tapped again.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("UserAppsActivity", "qualification store error: " + throwable.getMessage());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
