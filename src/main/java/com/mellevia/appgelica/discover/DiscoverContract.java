/*
 * Declares the interfaces the discover screen's view and presenter must implement: the view shows
 * a mixed list of items and progress, and exposes the current date filter, while the presenter
 * loads discover data and usage records and stores or updates usages and user applications.
 */
package com.mellevia.appgelica.discover;

import android.app.usage.UsageStats;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.applications.ApplicationFilter;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.trends.DateFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface DiscoverContract {


    interface View extends BaseView<Presenter> {
        void setProgressStatus(boolean state);
        /**
         * Items are typed as Object, so the list can hold entries of different kinds together.
         */
        void showDiscoverData(List<Object> dataList);
        void filterUsageData(DateFilter timeSpan);
        void hideWelcomeLayout();
        DateFilter getCurrentDateFilter();
    }

    interface Presenter extends BasePresenter {
        void loadDiscoverData(ArrayList<ApplicationFilter> dataFilter);
        /**
         * Takes the list to fill, usage statistics keyed by a string, and a long time filter
         * value.
         */
        void getAndStoreUsagesFromUsageStats(ArrayList<Usage> usageDataToSend,
                                             Map<String, UsageStats> stats,
                                             long timeFilter);
        void loadUsages();
        void checkApplication(String packageNameFilter);
        void checkUsage(Usage usageToCheck);
        void checkUserApplication(String packageName, long categoryId);
        void orderDataByTimeSpent(ArrayList<Usage> usages);
        void storeUsage(Usage usage);
        void updateUsage(Usage updateUsage);
        void storeUserApplication(UserApplication userApplication);
        void startCheckingApplications(DateFilter datefilter);
        void updateLastTimeUsed(String packageNameToUpdate, long lastTimeToCheckWithFilter);
        /**
         * Returns the usage records that belong to the given date filter.
         */
        ArrayList<Usage> getUsageDataOfDateFilter(DateFilter currentDateFilter);
    }
}
