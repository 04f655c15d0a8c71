package com.mellevia.appgelica.trends;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.util.UsagePresenter;

import java.util.List;

/**
 * The trends tab: the user's usages by period and group, their apps, and the discover feed with
 * the tab's filters.
 */
public class TrendsPresenter extends UsagePresenter implements TrendsContract.Presenter {

    private final TrendsContract.View mView;

    public TrendsPresenter(TrendsContract.View view, Context context) {
        super(context);
        mView = Preconditions.checkNotNull(view);
    }

    @Override
    public void start() {
        // Usages load first through the base class; then the discover feed loads with the tab's
        // current filters.
        super.start();
        loadDiscoverData(mView.getFilters());
    }

    @Override
    protected void onUsagesLoaded() {
        // Reapplies the date filter already selected each time usages reload, so the chosen span
        // is kept.
        mView.filterUsageData(mView.getCurrentDateFilter());
    }

    @Override
    protected void onNewApplication(Application application) {
        // New apps go to the view's popup queue rather than being shown at once.
        mView.addNewAppToPopupQueue(application);
    }

    @Override
    protected void onDiscoverData(List<Object> data) {
        mView.showDiscoverData(data);
    }
}
