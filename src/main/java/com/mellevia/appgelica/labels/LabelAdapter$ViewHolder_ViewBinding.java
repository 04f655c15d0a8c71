/*
 * Connects a LabelAdapter row holder to its link button and later releases that reference. The
 * constructor finds R.id.label_link in the row view and stores it in btnLink; unbind clears it and
 * may run only once.
 */
package com.mellevia.appgelica.labels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class LabelAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LabelAdapter.ViewHolder target;

  @UiThread
  public LabelAdapter$ViewHolder_ViewBinding(LabelAdapter.ViewHolder target, View source) {
    this.target = target;

    target.btnLink = Utils.findRequiredViewAsType(source, R.id.label_link, "field 'btnLink'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLink = null;
  }
}
