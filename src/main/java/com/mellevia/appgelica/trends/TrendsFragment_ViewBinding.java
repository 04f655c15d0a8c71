/*
 * Finds twenty-four views in the trends fragment's layout and assigns each to a field of the
 * fragment. unbind sets those same fields back to null. The fields cover a usage section (a
 * recycler, a swipe-refresh container, a date filter button and a no-data layout), a discover
 * section with its own versions of these plus four filter buttons and a progress bar, and shared
 * controls: the two section buttons, the tab layout, two expandable layouts and the ad view. The
 * constructor has to run once before unbind, and unbind can succeed only once.
 */
package com.mellevia.appgelica.trends;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.mellevia.appgelica.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TrendsFragment_ViewBinding implements Unbinder {
  /**
   * This stays set from construction until unbind, and it being null is how a repeated unbind is
   * detected.
   */
  private TrendsFragment target;

  @UiThread
  public TrendsFragment_ViewBinding(TrendsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the stated
    // class, so a layout change that drops or retypes a view fails at bind time instead of leaving
    // a null field.
    target.btnUsageDataSettings = Utils.findRequiredViewAsType(source, R.id.trends_no_data_btn_settings, "field 'btnUsageDataSettings'", Button.class);
    target.rvTrends = Utils.findRequiredViewAsType(source, R.id.trends_recycler_view, "field 'rvTrends'", RecyclerView.class);
    target.noUsageDataLayout = Utils.findRequiredViewAsType(source, R.id.trends_no_data_layout, "field 'noUsageDataLayout'", LinearLayout.class);
    target.srlUsage = Utils.findRequiredViewAsType(source, R.id.trends_swipe_container, "field 'srlUsage'", SwipeRefreshLayout.class);
    target.btnDateFilter = Utils.findRequiredViewAsType(source, R.id.trends_date_filter, "field 'btnDateFilter'", FloatingActionButton.class);
    target.tvNoAppsMessage = Utils.findRequiredViewAsType(source, R.id.trends_no_apps_message, "field 'tvNoAppsMessage'", TextView.class);
    // The ids ending in _2 are second copies of the no-data button and layout, used by the
    // discover section, so the two sections can show their usage-access warnings separately.
    target.btnUsageDataSettingsDiscover = Utils.findRequiredViewAsType(source, R.id.trends_no_data_btn_settings_2, "field 'btnUsageDataSettingsDiscover'", Button.class);
    target.noUsageDataLayoutDiscover = Utils.findRequiredViewAsType(source, R.id.trends_no_data_layout_2, "field 'noUsageDataLayoutDiscover'", LinearLayout.class);
    target.innerLayoutDiscover = Utils.findRequiredViewAsType(source, R.id.inner_layout_discover, "field 'innerLayoutDiscover'", RelativeLayout.class);
    target.tvDiscoverExplanation = Utils.findRequiredViewAsType(source, R.id.trends_discover_explanation, "field 'tvDiscoverExplanation'", TextView.class);
    target.srlDiscover = Utils.findRequiredViewAsType(source, R.id.trends_swipe_container_discover, "field 'srlDiscover'", SwipeRefreshLayout.class);
    target.rvDiscover = Utils.findRequiredViewAsType(source, R.id.trends_recycler_view_discover, "field 'rvDiscover'", RecyclerView.class);
    target.pbDiscover = Utils.findRequiredViewAsType(source, R.id.trends_progress_discover, "field 'pbDiscover'", ProgressBar.class);
    target.btnDiscoverFilterDating = Utils.findRequiredViewAsType(source, R.id.trends_discover_filter_dating, "field 'btnDiscoverFilterDating'", FloatingActionButton.class);
    target.btnDiscoverFilterGames = Utils.findRequiredViewAsType(source, R.id.trends_discover_filter_games, "field 'btnDiscoverFilterGames'", FloatingActionButton.class);
    target.btnDiscoverFilterAge = Utils.findRequiredViewAsType(source, R.id.trends_discover_filter_age, "field 'btnDiscoverFilterAge'", FloatingActionButton.class);
    target.btnDiscoverFilterGender = Utils.findRequiredViewAsType(source, R.id.trends_discover_filter_gender, "field 'btnDiscoverFilterGender'", FloatingActionButton.class);
    target.btnHeader = Utils.findRequiredViewAsType(source, R.id.trends_btn_summary, "field 'btnHeader'", Button.class);
    target.btnDiscover = Utils.findRequiredViewAsType(source, R.id.trends_btn_discover, "field 'btnDiscover'", Button.class);
    target.tlCategories = Utils.findRequiredViewAsType(source, R.id.trends_tab_layout, "field 'tlCategories'", TabLayout.class);
    // The usage section and the discover section each get their own ExpandableLayout, and both are
    // bound here.
    target.elUsageData = Utils.findRequiredViewAsType(source, R.id.expandable_layout, "field 'elUsageData'", ExpandableLayout.class);
    target.elDiscover = Utils.findRequiredViewAsType(source, R.id.expandable_layout_discover, "field 'elDiscover'", ExpandableLayout.class);
    target.tvSectionsExplanation = Utils.findRequiredViewAsType(source, R.id.trends_sections_explanation, "field 'tvSectionsExplanation'", TextView.class);
    // The ad view is bound like any other view, so the layout must contain an AdView with this id.
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendsFragment target = this.target;
    // Calling unbind a second time throws instead of clearing an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here in the same order, so the fragment keeps
    // no view references after unbind; code that touches these fields after that point will see
    // null.
    target.btnUsageDataSettings = null;
    target.rvTrends = null;
    target.noUsageDataLayout = null;
    target.srlUsage = null;
    target.btnDateFilter = null;
    target.tvNoAppsMessage = null;
    target.btnUsageDataSettingsDiscover = null;
    target.noUsageDataLayoutDiscover = null;
    target.innerLayoutDiscover = null;
    target.tvDiscoverExplanation = null;
    target.srlDiscover = null;
    target.rvDiscover = null;
    target.pbDiscover = null;
    target.btnDiscoverFilterDating = null;
    target.btnDiscoverFilterGames = null;
    target.btnDiscoverFilterAge = null;
    target.btnDiscoverFilterGender = null;
    target.btnHeader = null;
    target.btnDiscover = null;
    target.tlCategories = null;
    target.elUsageData = null;
    target.elDiscover = null;
    target.tvSectionsExplanation = null;
    target.mAdView = null;
  }
}
