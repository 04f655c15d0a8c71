package com.mellevia.appgelica.discover;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.util.UsagePresenter;

import java.util.List;

/**
 * The discover feed, and the tracking of the user's usages while the feed is open.
 */
public class DiscoverPresenter extends UsagePresenter implements DiscoverContract.Presenter {

    private final DiscoverContract.View mView;

    public DiscoverPresenter(DiscoverContract.View view, Context context) {
        super(context);
        mView = Preconditions.checkNotNull(view);
    }

    @Override
    protected void onUsagesLoaded() {
        mView.filterUsageData(mView.getCurrentDateFilter());
    }

    @Override
    protected void onNewApplication(Application application) {
    }

    @Override
    protected void onDiscoverData(List<Object> data) {
        // The spinner and the welcome note go away before the rows appear.
        mView.setProgressStatus(false);
        mView.hideWelcomeLayout();
        mView.showDiscoverData(data);
    }
}
