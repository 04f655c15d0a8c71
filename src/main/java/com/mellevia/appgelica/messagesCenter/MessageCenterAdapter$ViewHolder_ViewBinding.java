/*
 * Connects the three views of a conversation row to MessageCenterAdapter.ViewHolder's fields and
 * disconnects them again. The constructor looks up each view by id in the row and stores it in the
 * holder; unbind nulls those fields and forgets the holder.
 */
package com.mellevia.appgelica.messagesCenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageCenterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MessageCenterAdapter.ViewHolder target;

  @UiThread
  public MessageCenterAdapter$ViewHolder_ViewBinding(MessageCenterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, and the quoted field
    // name appears in that error.
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.message_center_photo, "field 'ivPicture'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.message_center_name, "field 'tvName'", TextView.class);
    target.tvLastMessage = Utils.findRequiredViewAsType(source, R.id.message_center_reply, "field 'tvLastMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageCenterAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;
    target.tvName = null;
    target.tvLastMessage = null;
  }
}
