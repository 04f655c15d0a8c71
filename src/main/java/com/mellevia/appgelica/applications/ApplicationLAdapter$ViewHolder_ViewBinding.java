/*
 * Connects ApplicationLAdapter.ViewHolder's five view fields (icon, name, comment count, users
 * layout and users label) to their ids inside a row, and disconnects them again. The constructor
 * finds and casts each view and fails if one is missing. unbind nulls every field and refuses a
 * second call.
 */
package com.mellevia.appgelica.applications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class ApplicationLAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ApplicationLAdapter.ViewHolder target;

  @UiThread
  public ApplicationLAdapter$ViewHolder_ViewBinding(ApplicationLAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The lookups run in this order, and the first missing or mistyped view stops the constructor
    // with an exception that names its field.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'tvName'", TextView.class);
    target.tvComments = Utils.findRequiredViewAsType(source, R.id.app_comments, "field 'tvComments'", TextView.class);
    target.llUsers = Utils.findRequiredViewAsType(source, R.id.app_users_layout, "field 'llUsers'", LinearLayout.class);
    target.tvUsers = Utils.findRequiredViewAsType(source, R.id.app_users_labeled, "field 'tvUsers'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationLAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields are nulled is what makes a second unbind throw.
    this.target = null;

    target.ivIcon = null;
    target.tvName = null;
    target.tvComments = null;
    target.llUsers = null;
    target.tvUsers = null;
  }
}
