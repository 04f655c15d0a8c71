/*
 * Sets the list, progress bar and two filter button fields of UsersFragment from views found by ID
 * under the given root, and clears them on unbind.
 */
package com.mellevia.appgelica.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class UsersFragment_ViewBinding implements Unbinder {
  private UsersFragment target;

  @UiThread
  public UsersFragment_ViewBinding(UsersFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the ID is missing or the view has the wrong type.
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.users_list, "field 'rvUsers'", RecyclerView.class);
    target.pbUsers = Utils.findRequiredViewAsType(source, R.id.users_progress, "field 'pbUsers'", ProgressBar.class);
    target.fabMale = Utils.findRequiredViewAsType(source, R.id.users_filter_male, "field 'fabMale'", FloatingActionButton.class);
    target.fabFemale = Utils.findRequiredViewAsType(source, R.id.users_filter_female, "field 'fabFemale'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersFragment target = this.target;
    // A second unbind throws because the first one nulled target; afterwards the fragment's view
    // fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUsers = null;
    target.pbUsers = null;
    target.fabMale = null;
    target.fabFemale = null;
  }
}
