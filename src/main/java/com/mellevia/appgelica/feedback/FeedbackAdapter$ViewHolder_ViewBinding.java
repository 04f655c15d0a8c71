/*
 * Fills the seven view fields of a FeedbackAdapter row holder from that row's inflated layout, and
 * clears them on unbind. The holder's constructor starts this binding through ButterKnife.bind.
 */
package com.mellevia.appgelica.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FeedbackAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FeedbackAdapter.ViewHolder target;

  @UiThread
  public FeedbackAdapter$ViewHolder_ViewBinding(FeedbackAdapter.ViewHolder target, View source) {
    this.target = target;

    // All seven lookups are required, so row_message_new must contain both the user section and
    // the reply section, even though the reply section is often hidden.
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.message_row_layout_user, "field 'userLayout'", RelativeLayout.class);
    target.userPicture = Utils.findRequiredViewAsType(source, R.id.message_row_user_picture, "field 'userPicture'", CircleImageView.class);
    target.userMessage = Utils.findRequiredViewAsType(source, R.id.message_row_user_message, "field 'userMessage'", TextView.class);
    target.userMessageDate = Utils.findRequiredViewAsType(source, R.id.message_row_user_date, "field 'userMessageDate'", TextView.class);
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.message_row_layout_other, "field 'otherLayout'", RelativeLayout.class);
    target.otherMessage = Utils.findRequiredViewAsType(source, R.id.message_row_other_message, "field 'otherMessage'", TextView.class);
    target.otherPicture = Utils.findRequiredViewAsType(source, R.id.message_row_other_picture, "field 'otherPicture'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind is caught by the null check above.
    this.target = null;

    target.userLayout = null;
    target.userPicture = null;
    target.userMessage = null;
    target.userMessageDate = null;
    target.otherLayout = null;
    target.otherMessage = null;
    target.otherPicture = null;
  }
}
