package com.mellevia.appgelica.appOverview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

/**
 * Initializes views with Butterknife
 */
public class ApplicationOverviewActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private ApplicationOverviewActivity target;

    @UiThread
    public ApplicationOverviewActivity_ViewBinding(ApplicationOverviewActivity target) {
        // Without an explicit source view, views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ApplicationOverviewActivity_ViewBinding(ApplicationOverviewActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type; the quoted
        // field name appears in that error.
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.app_overview_icon, "field 'ivIcon'", ImageView.class);
        target.tvAppName = Utils.findRequiredViewAsType(source, R.id.app_overview_name, "field 'tvAppName'", TextView.class);
        target.tvAppPublisher = Utils.findRequiredViewAsType(source, R.id.app_overview_publisher, "field 'tvAppPublisher'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.app_overview_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.rvPeopleList = Utils.findRequiredViewAsType(source, R.id.app_overview_people_list, "field 'rvPeopleList'", RecyclerView.class);
        target.rbRating = Utils.findRequiredViewAsType(source, R.id.app_overview_rating, "field 'rbRating'", RatingBar.class);
        target.tvDownloads = Utils.findRequiredViewAsType(source, R.id.app_overview_downloads, "field 'tvDownloads'", TextView.class);
        target.ivDownloads = Utils.findRequiredViewAsType(source, R.id.app_overview_downloads_icon, "field 'ivDownloads'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ApplicationOverviewActivity target = this.target;
        // A second unbind is rejected instead of being silently ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivIcon = null;
        target.tvAppName = null;
        target.tvAppPublisher = null;
        target.swipeRefreshLayout = null;
        target.rvPeopleList = null;
        target.rbRating = null;
        target.tvDownloads = null;
        target.ivDownloads = null;
    }
}
