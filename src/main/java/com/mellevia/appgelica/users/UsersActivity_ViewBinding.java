/*
 * Connects the six view fields of UsersActivity to views found by ID in its layout, and clears
 * them again on unbind.
 */
package com.mellevia.appgelica.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class UsersActivity_ViewBinding implements Unbinder {
  private UsersActivity target;

  @UiThread
  public UsersActivity_ViewBinding(UsersActivity target) {
    // With no source given, the search starts at the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UsersActivity_ViewBinding(UsersActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the ID is absent or the view has another type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.users_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.users_list, "field 'rvUsers'", RecyclerView.class);
    target.fabMale = Utils.findRequiredViewAsType(source, R.id.users_filter_male, "field 'fabMale'", FloatingActionButton.class);
    target.fabFemale = Utils.findRequiredViewAsType(source, R.id.users_filter_female, "field 'fabFemale'", FloatingActionButton.class);
    target.fabMessages = Utils.findRequiredViewAsType(source, R.id.users_btn_messages, "field 'fabMessages'", FloatingActionButton.class);
    target.fabDiscover = Utils.findRequiredViewAsType(source, R.id.users_btn_discover, "field 'fabDiscover'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersActivity target = this.target;
    // A second unbind throws, since the first one nulled target; afterwards the activity's view
    // fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.rvUsers = null;
    target.fabMale = null;
    target.fabFemale = null;
    target.fabMessages = null;
    target.fabDiscover = null;
  }
}
