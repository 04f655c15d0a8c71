/*
 * Declares both sides of the user profile screen's view–presenter split. The view methods let the
 * presenter show or toggle profile, favourite-app and trends content. The presenter methods let
 * the view request labels, pictures, favourite apps and usage data. DateFilter is the trends range
 * that both sides pass around.
 */
package com.mellevia.appgelica.userProfile;

import android.app.usage.UsageStats;
import android.widget.ImageView;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.trends.DateFilter;

import java.util.ArrayList;
import java.util.Map;

public interface UserProfileContract {


    /**
     * Each method here taking a boolean status switches one piece of UI on or off.
     */
    interface View extends BaseView<Presenter>{

        /*General*/

        void setFavAppsTabTextStatus(boolean status);

        void showProfile();

        void showNewAppPopup(Application app);

        DateFilter getCurrentDateFilter();

        void addNewAppToPopupQueue(Application app);

        /*Profile section*/

        void setNoInterestsLabelStatus(boolean status);

        void setFavAppsTabStatus(boolean status);

        void setFavAppsProgressStatus(boolean status);

        /**
         * android.view.View is written out in full because the enclosing interface is itself named
         * View and would otherwise shadow it.
         */
        void addViewToInterestsLayout(android.view.View interestsView);

        void addViewToInterestsLayout(android.view.View interestsView,int position);

        /**
         * Both this method and showUsages take ArrayList rather than List, so callers must pass
         * that concrete type.
         */
        void populateFavApps(ArrayList<Application> applications);

        /*Trends section*/

        void changeTimeLabel();

        void showUsageDataWarning(boolean status);

        void showUsages(ArrayList<Usage> usages);

        void filterUsageData(DateFilter filter);

        void updateFunBadge();

        void updateOtherBadge();

    }

    interface Presenter extends BasePresenter {

        void loadLabels(UserL userL);

        void loadStoragePicture(long userId, int index, ImageView view);

        void loadUsages();

        /**
         * The usage list, the String-keyed UsageStats map and the time value are all passed in,
         * and nothing is returned.
         */
        void getAndStoreUsagesFromUsageStats(ArrayList<Usage> usages, Map<String,UsageStats> usageStats, long time);

        void checkUsage(Usage usage);

        void orderDataByTimeSpent(ArrayList<Usage> usages);

        /**
         * The only presenter method that returns data directly; the other presenter methods return
         * nothing.
         */
        ArrayList<Usage> getUsageDataOfDateFilter(DateFilter dateFilter);

        void startCheckingApplications(DateFilter dateFilter);

        void loadFunApps(long userId);

        void loadGames(long userId);
    }
}
