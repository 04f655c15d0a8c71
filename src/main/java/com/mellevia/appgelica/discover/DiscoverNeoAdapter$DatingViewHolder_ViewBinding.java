/*
 * Binds the four view fields of a DatingViewHolder to views found under a row's root view, and
 * releases them again. The constructor looks up each id with Utils.findRequiredViewAsType, which
 * fails when the view is absent or of another type. unbind drops the held target and sets the four
 * fields back to null.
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

public class DiscoverNeoAdapter$DatingViewHolder_ViewBinding implements Unbinder {
  private DiscoverNeoAdapter.DatingViewHolder target;

  @UiThread
  public DiscoverNeoAdapter$DatingViewHolder_ViewBinding(DiscoverNeoAdapter.DatingViewHolder target, View source) {
    this.target = target;

    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.discover_n_user_icon, "field 'ivPicture'", CircleImageView.class);
    target.tvNameUser = Utils.findRequiredViewAsType(source, R.id.discover_n_user_name, "field 'tvNameUser'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.discover_n_app_icon, "field 'ivIcon'", ImageView.class);
    target.tvNameApp = Utils.findRequiredViewAsType(source, R.id.discover_n_app_name, "field 'tvNameApp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverNeoAdapter.DatingViewHolder target = this.target;
    // A second call finds the target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;
    target.tvNameUser = null;
    target.ivIcon = null;
    target.tvNameApp = null;
  }
}
