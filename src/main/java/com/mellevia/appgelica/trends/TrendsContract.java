/*
 * Declares the two sides of the trends screen. The View shows usage lists, discover cards, filter
 * states, badges and popups. The Presenter reads, stores and sorts usage data, checks applications
 * and loads discover data. Each side refers to the other only through these interfaces, and View
 * extends BaseView<Presenter> to take its presenter. The View's getters, such as
 * getCurrentDateFilter and getFilters, return the same types that the Presenter methods
 * getUsageDataOfDateFilter, startCheckingApplications and loadDiscoverData take, so the view's
 * current choices can be passed straight to the presenter.
 */
package com.mellevia.appgelica.trends;

import android.app.usage.UsageStats;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.applications.ApplicationFilter;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.usage.Usage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface TrendsContract {
    interface View extends BaseView<Presenter> {

        void showUsageDataSettings();

        /**
         * Shows or hides the warning that the app has no access to the usage data.
         */
        void showUsageDataWarning(boolean show);

        /**
         * This is the counterpart of showUsageDataWarning for the discover section.
         */
        void showUsageDataWarningInDiscover(boolean show);

        void showUsages(ArrayList<Usage> usageData);

        void changeTimeLabel();

        void filterUsageData(DateFilter selectedFilter);

        void refreshUsageLists();

        DateFilter getCurrentDateFilter();

        void goToGames();

        void goToDating();

        void showDiscoverData(List<Object> cardList);

        void setGenderFilterStatus(boolean enabled);

        void setAgeFilterStatus(boolean enabled);

        void setDatingFilterStatus(boolean enabled);

        void setGamesFilterStatus(boolean enabled);

        ArrayList<ApplicationFilter> getFilters();

        void setDiscoverLoadingStatus(boolean status);

        void showNewAppPopup(Application newApplication);

        void updateFunBadge();

        void updateOtherBadge();

        void addNewAppToPopupQueue(Application application);

        void showPopupWindow(ApplicationC applicationC);
    }

    interface Presenter extends BasePresenter {

        ArrayList<Usage> getUsageDataOfDateFilter(DateFilter selectedFilter);

        /**
         * The method takes the UsageStats map with package names as keys, plus a list of new Usage
         * objects and a last-used time, so the presenter can turn system usage stats into stored
         * Usage records.
         */
        void getAndStoreUsagesFromUsageStats(ArrayList<Usage> newUsages, Map<String, UsageStats> latestApps, long lastTimeUsed);

        void storeUserApplication(UserApplication newUserApplication);

        void storeUsage(Usage newUsage);

        void checkUsage(Usage usage);

        void updateUsage(Usage usage);

        void updateLastTimeUsed(String packageName, long latestTimeUsed);

        /**
         * The list is passed in and nothing is returned, so any sorting has to change the given
         * list in place.
         */
        void orderDataByTimeSpent(ArrayList<Usage> usageList);

        void startCheckingApplications(DateFilter selectedFilter);

        void loadDiscoverData(ArrayList<ApplicationFilter> filters);

        void checkApplication(String packageName);

        /**
         * The category id it takes has the same type that getCategoryId returns for a package
         * name.
         */
        void checkUserApplication(String packageName, long categoryId);

        long getCategoryId(String packageName);

        void loadUsages();
    }
}
