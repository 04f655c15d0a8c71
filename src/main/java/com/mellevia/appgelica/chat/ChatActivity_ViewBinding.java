/*
 * Connects ChatActivity's six annotated view fields to the views with the matching ids and clears
 * them again on unbind. The one-argument constructor searches the activity's window decor view,
 * and the two-argument constructor searches the root it is given.
 */
package com.mellevia.appgelica.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The quoted field name
    // goes into that error message.
    target.ivOtherPhoto = Utils.findRequiredViewAsType(source, R.id.chat_other_photo, "field 'ivOtherPhoto'", CircleImageView.class);
    target.tvOtherName = Utils.findRequiredViewAsType(source, R.id.chat_other_name, "field 'tvOtherName'", TextView.class);
    target.tvOtherActive = Utils.findRequiredViewAsType(source, R.id.chat_other_active, "field 'tvOtherActive'", TextView.class);
    target.rvMessages = Utils.findRequiredViewAsType(source, R.id.chat_list, "field 'rvMessages'", RecyclerView.class);
    target.ivSend = Utils.findRequiredViewAsType(source, R.id.chat_send, "field 'ivSend'", ImageView.class);
    target.etMessageInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'etMessageInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a second unbind fails even though the field
    // clearing follows.
    this.target = null;

    target.ivOtherPhoto = null;
    target.tvOtherName = null;
    target.tvOtherActive = null;
    target.rvMessages = null;
    target.ivSend = null;
    target.etMessageInput = null;
  }
}
