/*
 * Connects the twelve views of the messages screen layout to MessagesCenterFragment's fields and
 * disconnects them again. The constructor looks up each view by id in the inflated layout and
 * assigns it, with its expected class, to the matching field. unbind nulls every one of those
 * fields and forgets the fragment. Binding must happen before any fragment code reads these
 * fields, and unbind may run only once per binding.
 */
package com.mellevia.appgelica.messagesCenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class MessagesCenterFragment_ViewBinding implements Unbinder {
  private MessagesCenterFragment target;

  @UiThread
  public MessagesCenterFragment_ViewBinding(MessagesCenterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another class; the
    // quoted field name goes into that error message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.message_center_swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tvLocationWarning = Utils.findRequiredViewAsType(source, R.id.message_center_people_warning, "field 'tvLocationWarning'", TextView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.message_center_people_label, "field 'tvLabel'", TextView.class);
    target.pbPeople = Utils.findRequiredViewAsType(source, R.id.message_center_people_progress, "field 'pbPeople'", ProgressBar.class);
    target.tvNoPeopleLabel = Utils.findRequiredViewAsType(source, R.id.message_center_no_people_label, "field 'tvNoPeopleLabel'", TextView.class);
    target.rvConversations = Utils.findRequiredViewAsType(source, R.id.message_center_conversations, "field 'rvConversations'", RecyclerView.class);
    target.pbMessages = Utils.findRequiredViewAsType(source, R.id.message_center_messages_progress, "field 'pbMessages'", ProgressBar.class);
    target.tvNoConversationsLabel = Utils.findRequiredViewAsType(source, R.id.message_center_no_conversations_label, "field 'tvNoConversationsLabel'", TextView.class);
    target.llPeople = Utils.findRequiredViewAsType(source, R.id.message_center_nearby_users, "field 'llPeople'", LinearLayout.class);
    target.llFacebook = Utils.findRequiredViewAsType(source, R.id.message_center_fb_layout, "field 'llFacebook'", LinearLayout.class);
    target.btnGoToProfile = Utils.findRequiredViewAsType(source, R.id.message_center_fb_btn, "field 'btnGoToProfile'", Button.class);
    target.tvExplanation = Utils.findRequiredViewAsType(source, R.id.message_center_discover_explanation, "field 'tvExplanation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesCenterFragment target = this.target;
    // A second call finds the target already cleared and throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that reads any of these fields gets null, so it must not run once
    // the views are unbound.
    target.swipeRefreshLayout = null;
    target.tvLocationWarning = null;
    target.tvLabel = null;
    target.pbPeople = null;
    target.tvNoPeopleLabel = null;
    target.rvConversations = null;
    target.pbMessages = null;
    target.tvNoConversationsLabel = null;
    target.llPeople = null;
    target.llFacebook = null;
    target.btnGoToProfile = null;
    target.tvExplanation = null;
  }
}
