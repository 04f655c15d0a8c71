/*
 * Attaches six MessagesActivity fields, the refresh layout, message list, avatar row, explanation
 * text and both buttons, to their views by id, and clears them on unbind. Binding fails at once if
 * any id is missing from the layout or names another view type, so the layout must contain all
 * six.
 */
package com.mellevia.appgelica.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    // Searches from the window's decor view, so setContentView must already have run;
    // MessagesActivity binds right after calling it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target, View source) {
    // The kept target lets unbind later clear exactly these fields.
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.messages_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.messages_list, "field 'recyclerView'", RecyclerView.class);
    target.llPeople = Utils.findRequiredViewAsType(source, R.id.messages_nearby_users, "field 'llPeople'", LinearLayout.class);
    target.tvExplanation = Utils.findRequiredViewAsType(source, R.id.messages_explanation, "field 'tvExplanation'", TextView.class);
    target.fabOnlineUsers = Utils.findRequiredViewAsType(source, R.id.messages_btn_online_users, "field 'fabOnlineUsers'", FloatingActionButton.class);
    target.fabDiscover = Utils.findRequiredViewAsType(source, R.id.messages_btn_discover, "field 'fabDiscover'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    // Unbind is single-use: target is cleared first, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.llPeople = null;
    target.tvExplanation = null;
    target.fabOnlineUsers = null;
    target.fabDiscover = null;
  }
}
