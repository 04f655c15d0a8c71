package com.mellevia.appgelica.userProfile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.labelOverview.LabelOverviewActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.UserApplicationsService;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.model.label.LabelQS;
import com.mellevia.appgelica.model.label.LabelsService;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.RetrofitClient;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.UsagePresenter;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Both profile screens: the shown user's picture, interests (the labels they use) and favourite
 * apps, and, on the own profile, the user's usages.
 */
public class UserProfilePresenter extends UsagePresenter implements UserProfileContract.Presenter {

    private static final int GAMES_CATEGORY = 36;

    private final UserProfileContract.View mView;

    public UserProfilePresenter(UserProfileContract.View view, Context context) {
        super(context);
        mView = Preconditions.checkNotNull(view);
    }

    /** Only the user's apps: the screens load the usages themselves once they are set up. */
    @Override
    public void start() {
        loadUserApplications();
    }

    @Override
    protected void onUsagesLoaded() {
        mView.filterUsageData(mView.getCurrentDateFilter());
    }

    @Override
    protected void onNewApplication(Application application) {
        mView.addNewAppToPopupQueue(application);
    }

    /** A chip per label that the user uses, each opening the label's overview. */
    @Override
    public void loadLabels(UserL userL) {
        RetrofitClient.getInstance().create(LabelsService.class)
                .getLabelsUserIsUsing(SessionUtils.getInstance().getHeaders(), userL.getRemoteId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LabelQS>>() {
                    @Override
                    public void accept(List<LabelQS> labels) throws Exception {
                        mView.setNoInterestsLabelStatus(labels.isEmpty());
                        for (LabelQS labelQS : labels) {
                            final LabelQ label = new LabelQ(labelQS);
                            View chip = LayoutInflater.from(mContext).inflate(R.layout.row_label, null);
                            Button button = chip.findViewById(R.id.label_link);
                            button.setText(label.getName());
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainActivity.sendEvent(mContext, 26);
                                    mContext.startActivity(new Intent(mContext, LabelOverviewActivity.class).putExtra("label", label));
                                }
                            });
                            mView.addViewToInterestsLayout(chip);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.setNoInterestsLabelStatus(true);
                    }
                });
    }

    @Override
    public void loadStoragePicture(long userId, int index, ImageView view) {
        new DownloadPictureTask(mContext, userId, index, view).execute();
    }

    /** The user's apps of the fun group. */
    @Override
    public void loadFunApps(long userId) {
        loadFavApps(userId, 0);
    }

    @Override
    public void loadGames(long userId) {
        loadFavApps(userId, GAMES_CATEGORY);
    }

    /** The tab of the favourite apps opens once they are in. */
    private void loadFavApps(long userId, final int categoryId) {
        mView.setFavAppsTabStatus(false);
        mView.setFavAppsProgressStatus(true);
        RetrofitClient.getInstance().create(UserApplicationsService.class)
                .getUserApplications(SessionUtils.getInstance().getHeaders(), userId, categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Application>>() {
                    @Override
                    public void accept(List<Application> applications) throws Exception {
                        ArrayList<Application> favApps = new ArrayList<>();
                        for (Application application : applications) {
                            if (categoryId != 0 || (application.getCategoryId() != null
                                    && Utility.getGroupFromCategory(application.getCategoryId()) == 1)) {
                                favApps.add(application);
                            }
                        }
                        mView.setFavAppsProgressStatus(false);
                        mView.populateFavApps(favApps);
                        mView.setFavAppsTabStatus(true);
                        mView.setFavAppsTabTextStatus(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.setFavAppsProgressStatus(false);
                    }
                });
    }
}
