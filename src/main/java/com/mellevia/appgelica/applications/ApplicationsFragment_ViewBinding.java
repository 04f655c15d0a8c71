/*
 * Connects ApplicationsFragment's progress bar and two button fields to the views with ids
 * applications_progress, btn_applications_all and btn_application_users, and disconnects them
 * again. The constructor fails with an exception naming the field when a view is missing or of
 * another type. unbind nulls the fields and throws if it is called a second time.
 */
package com.mellevia.appgelica.applications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class ApplicationsFragment_ViewBinding implements Unbinder {
  private ApplicationsFragment target;

  @UiThread
  public ApplicationsFragment_ViewBinding(ApplicationsFragment target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredViewAsType(source, R.id.applications_progress, "field 'progress'", ProgressBar.class);
    target.btnApplications = Utils.findRequiredViewAsType(source, R.id.btn_applications_all, "field 'btnApplications'", Button.class);
    target.btnApplicationUsers = Utils.findRequiredViewAsType(source, R.id.btn_application_users, "field 'btnApplicationUsers'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationsFragment target = this.target;
    // target is nulled on the first unbind, so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.btnApplications = null;
    target.btnApplicationUsers = null;
  }
}
