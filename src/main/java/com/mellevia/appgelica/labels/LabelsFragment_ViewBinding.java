/*
 * Connects a LabelsFragment to its labels list and progress bar and later releases them. The
 * constructor finds each view by id in the fragment's root view and stores it in the matching
 * field. unbind nulls both fields and the target, and throws IllegalStateException if it is called
 * again.
 */
package com.mellevia.appgelica.labels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class LabelsFragment_ViewBinding implements Unbinder {
  private LabelsFragment target;

  @UiThread
  public LabelsFragment_ViewBinding(LabelsFragment target, View source) {
    this.target = target;

    // The quoted field name goes into the error raised when the view is missing or has another
    // type.
    target.rvLabels = Utils.findRequiredViewAsType(source, R.id.labels_interests_list, "field 'rvLabels'", RecyclerView.class);
    target.pbLabels = Utils.findRequiredViewAsType(source, R.id.labels_interests_progress, "field 'pbLabels'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvLabels = null;
    target.pbLabels = null;
  }
}
