/*
 * Connects ApplicationAdapter.ViewHolder's three view fields to the views with ids app_icon,
 * app_name and app_comments inside a row, and disconnects them again. The constructor finds and
 * casts each view and fails if a required one is missing. unbind nulls the fields and may succeed
 * only once.
 */
package com.mellevia.appgelica.applications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class ApplicationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ApplicationAdapter.ViewHolder target;

  @UiThread
  public ApplicationAdapter$ViewHolder_ViewBinding(ApplicationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used in the exception message when this view is missing or has a
    // different type.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'tvName'", TextView.class);
    target.tvComments = Utils.findRequiredViewAsType(source, R.id.app_comments, "field 'tvComments'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationAdapter.ViewHolder target = this.target;
    // target is cleared on the first unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvName = null;
    target.tvComments = null;
  }
}
