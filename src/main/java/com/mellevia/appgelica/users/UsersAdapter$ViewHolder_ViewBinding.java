/*
 * Fills the four views of one online-user row (photo, name, info, status) from the row's inflated
 * layout, and nulls them on unbind.
 */
package com.mellevia.appgelica.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UsersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UsersAdapter.ViewHolder target;

  @UiThread
  public UsersAdapter$ViewHolder_ViewBinding(UsersAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws, naming the field, if the row layout lacks the ID or holds a view of another type.
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.online_user_photo, "field 'ivPicture'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.online_user_name, "field 'tvName'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.online_user_info, "field 'tvInfo'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.online_user_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersAdapter.ViewHolder target = this.target;
    // Unbinding twice throws because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;
    target.tvName = null;
    target.tvInfo = null;
    target.tvStatus = null;
  }
}
