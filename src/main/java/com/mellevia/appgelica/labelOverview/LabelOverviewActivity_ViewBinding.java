/*
 * Connects each @BindView field of LabelOverviewActivity to its view in the layout and disconnects
 * them again. Constructing it assigns all twelve fields in one pass; unbind clears the same fields
 * and can succeed only once per instance.
 */
package com.mellevia.appgelica.labelOverview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class LabelOverviewActivity_ViewBinding implements Unbinder{
  private LabelOverviewActivity target;

  @UiThread
  public LabelOverviewActivity_ViewBinding(LabelOverviewActivity target) {
    // With no explicit root, views are searched from the activity window's decor view, which
    // contains the layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LabelOverviewActivity_ViewBinding(LabelOverviewActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to exist under source with the given view type; otherwise
    // findRequiredViewAsType throws with the field name in its message, so a layout lacking any of
    // these ids fails at bind time.
    target.rvListPeople = Utils.findRequiredViewAsType(source, R.id.label_overview_people_list, "field 'rvListPeople'", RecyclerView.class);
    target.tvLabelAwesome = Utils.findRequiredViewAsType(source, R.id.label_overview_label_awesome, "field 'tvLabelAwesome'", TextView.class);
    target.rvAwesomeApps = Utils.findRequiredViewAsType(source, R.id.label_overview_apps_list_awesome, "field 'rvAwesomeApps'", RecyclerView.class);
    target.tvLabelOk = Utils.findRequiredViewAsType(source, R.id.label_overview_label_ok, "field 'tvLabelOk'", TextView.class);
    target.rvOkApps = Utils.findRequiredViewAsType(source, R.id.label_overview_apps_list_ok, "field 'rvOkApps'", RecyclerView.class);
    target.tvLabelBad = Utils.findRequiredViewAsType(source, R.id.label_overview_label_bad, "field 'tvLabelBad'", TextView.class);
    target.rvBadApps = Utils.findRequiredViewAsType(source, R.id.label_overview_apps_list_bad, "field 'rvBadApps'", RecyclerView.class);
    target.btnPeople = Utils.findRequiredViewAsType(source, R.id.label_overview_btn_people, "field 'btnPeople'", Button.class);
    target.btnApps = Utils.findRequiredViewAsType(source, R.id.label_overview_btn_apps, "field 'btnApps'", Button.class);
    target.btnAddApp = Utils.findRequiredViewAsType(source, R.id.label_overview_btn_add_app, "field 'btnAddApp'", FloatingActionButton.class);
    target.pbLabel = Utils.findRequiredViewAsType(source, R.id.label_overview_progress, "field 'pbLabel'", ProgressBar.class);
    target.srlLabel = Utils.findRequiredViewAsType(source, R.id.label_overview_refresh_layout, "field 'srlLabel'", SwipeRefreshLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    LabelOverviewActivity target = this.target;
    // Clearing target before the fields makes any second unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.rvListPeople = null;
    target.tvLabelAwesome = null;
    target.rvAwesomeApps = null;
    target.tvLabelOk = null;
    target.rvOkApps = null;
    target.tvLabelBad = null;
    target.rvBadApps = null;
    target.btnPeople = null;
    target.btnApps = null;
    target.btnAddApp = null;
    target.pbLabel = null;
    target.srlLabel = null;
  }
}
