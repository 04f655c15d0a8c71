/*
 * Binds the DiscoverActivity's view fields to views found by resource id and releases them again
 * in unbind(). Each field is looked up with findRequiredViewAsType, which throws if the id is
 * absent from the layout or the view has a different type, so the layout and these fields must
 * change together. After unbind() the activity's fields are null and the binding cannot be used
 * again.
 */
package com.mellevia.appgelica.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class DiscoverActivity_ViewBinding implements Unbinder {
  private DiscoverActivity target;

  @UiThread
  public DiscoverActivity_ViewBinding(DiscoverActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscoverActivity_ViewBinding(DiscoverActivity target, View source) {
    // The target is kept so unbind() can clear the same fields it filled here.
    this.target = target;

    // The string names the field in the error raised when the view is missing; keep it in step
    // with the field name if either is renamed.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.discover_root, "field 'rootLayout'", RelativeLayout.class);
    target.innerLayout = Utils.findRequiredViewAsType(source, R.id.discover_layout_inner, "field 'innerLayout'", RelativeLayout.class);
    target.welcomeLayout = Utils.findRequiredViewAsType(source, R.id.discover_welcome, "field 'welcomeLayout'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.discover_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tvExplanation = Utils.findRequiredViewAsType(source, R.id.discover_explanation, "field 'tvExplanation'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.discover_list, "field 'recyclerView'", RecyclerView.class);
    target.fabOnlineUsers = Utils.findRequiredViewAsType(source, R.id.discover_btn_online_users, "field 'fabOnlineUsers'", FloatingActionButton.class);
    target.fabChat = Utils.findRequiredViewAsType(source, R.id.discover_btn_chat, "field 'fabChat'", FloatingActionButton.class);
    target.fabFilters = Utils.findRequiredViewAsType(source, R.id.discover_btn_filters, "field 'fabFilters'", FloatingActionButton.class);
    target.filtersContainer = Utils.findRequiredViewAsType(source, R.id.discover_filters_container, "field 'filtersContainer'", RelativeLayout.class);
    target.filtersLayout = Utils.findRequiredViewAsType(source, R.id.discover_filters_open, "field 'filtersLayout'", LinearLayout.class);
    target.llCategories = Utils.findRequiredViewAsType(source, R.id.discover_filters_categories, "field 'llCategories'", LinearLayout.class);
    target.ivGames = Utils.findRequiredViewAsType(source, R.id.discover_filters_games, "field 'ivGames'", ImageView.class);
    target.ivDating = Utils.findRequiredViewAsType(source, R.id.discover_filters_dating, "field 'ivDating'", ImageView.class);
    target.llGenders = Utils.findRequiredViewAsType(source, R.id.discover_filters_genders, "field 'llGenders'", LinearLayout.class);
    target.ivMale = Utils.findRequiredViewAsType(source, R.id.discover_filters_male, "field 'ivMale'", ImageView.class);
    target.ivFemale = Utils.findRequiredViewAsType(source, R.id.discover_filters_female, "field 'ivFemale'", ImageView.class);
    target.llAge = Utils.findRequiredViewAsType(source, R.id.discover_filters_age_title, "field 'llAge'", LinearLayout.class);
    target.llAges = Utils.findRequiredViewAsType(source, R.id.discover_filters_ages, "field 'llAges'", LinearLayout.class);
    // The two age inputs are bound as EditText fields, so the layout must use that type for these
    // ids.
    target.etAgeFrom = Utils.findRequiredViewAsType(source, R.id.discover_filters_age_from, "field 'etAgeFrom'", EditText.class);
    target.etAgeTo = Utils.findRequiredViewAsType(source, R.id.discover_filters_age_to, "field 'etAgeTo'", EditText.class);
    target.ivAgeConfirm = Utils.findRequiredViewAsType(source, R.id.discover_filters_age_confirm, "field 'ivAgeConfirm'", ImageView.class);
    target.filterBtnClose = Utils.findRequiredViewAsType(source, R.id.discover_filters_btn_close, "field 'filterBtnClose'", ImageView.class);
  }

  /**
   * Subclasses that override this must call the super method so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    DiscoverActivity target = this.target;
    // A second call fails fast instead of silently clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binding no longer holds the
    // activity.
    this.target = null;

    target.rootLayout = null;
    target.innerLayout = null;
    target.welcomeLayout = null;
    target.swipeRefreshLayout = null;
    target.tvExplanation = null;
    target.recyclerView = null;
    target.fabOnlineUsers = null;
    target.fabChat = null;
    target.fabFilters = null;
    target.filtersContainer = null;
    target.filtersLayout = null;
    target.llCategories = null;
    target.ivGames = null;
    target.ivDating = null;
    target.llGenders = null;
    target.ivMale = null;
    target.ivFemale = null;
    target.llAge = null;
    target.llAges = null;
    target.etAgeFrom = null;
    target.etAgeTo = null;
    target.ivAgeConfirm = null;
    target.filterBtnClose = null;
  }
}
