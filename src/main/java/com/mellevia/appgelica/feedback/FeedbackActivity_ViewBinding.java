/*
 * Copies the four views that FeedbackActivity's onCreate uses into its fields through ButterKnife,
 * and clears them again when unbind is called.
 */
package com.mellevia.appgelica.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Looks views up under the window's decor view, so the content view must already be set; this
    // is why onCreate binds after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a view of another type, fails with an exception
    // that names the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.feedback_list, "field 'mRecyclerView'", RecyclerView.class);
    target.btnSendFeedback = Utils.findRequiredViewAsType(source, R.id.feedback_send, "field 'btnSendFeedback'", ImageView.class);
    target.etMessageInput = Utils.findRequiredViewAsType(source, R.id.feedback_input, "field 'etMessageInput'", EditText.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.feedback_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // Unbinding only works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnSendFeedback = null;
    target.etMessageInput = null;
    target.swipeRefreshLayout = null;
  }
}
