/*
 * Binds the four view fields of a ViewHolder to views under a row's root view, and releases them
 * in unbind. The ids are the same four the dating binding uses, because both holders sit on the
 * same row layout. Each lookup is required and typed, so a missing view or a wrong view class
 * fails at construction.
 */
package com.mellevia.appgelica.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscoverNeoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DiscoverNeoAdapter.ViewHolder target;

  @UiThread
  public DiscoverNeoAdapter$ViewHolder_ViewBinding(DiscoverNeoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.discover_n_user_icon, "field 'ivPicture'", CircleImageView.class);
    target.tvNameUser = Utils.findRequiredViewAsType(source, R.id.discover_n_user_name, "field 'tvNameUser'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.discover_n_app_icon, "field 'ivIcon'", ImageView.class);
    target.tvNameApp = Utils.findRequiredViewAsType(source, R.id.discover_n_app_name, "field 'tvNameApp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverNeoAdapter.ViewHolder target = this.target;
    // Once cleared, target stays null and any further unbind throws, so release happens a single
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;
    target.tvNameUser = null;
    target.ivIcon = null;
    target.tvNameApp = null;
  }
}
