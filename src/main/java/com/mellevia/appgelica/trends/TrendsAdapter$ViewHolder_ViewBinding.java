/*
 * Looks up the five views of one usage row inside a given row view and stores them in a
 * TrendsAdapter.ViewHolder's fields, then sets those fields back to null on unbind. The
 * constructor must run first, and unbind may run only once, because it clears the stored target
 * and a second call finds it null.
 */
package com.mellevia.appgelica.trends;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class TrendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TrendsAdapter.ViewHolder target;

  @UiThread
  public TrendsAdapter$ViewHolder_ViewBinding(TrendsAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view has a different
    // class, and the quoted field name is used in that error message.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.usage_app_icon, "field 'ivIcon'", ImageView.class);
    target.ivLabeled = Utils.findRequiredViewAsType(source, R.id.usage_app_labeled, "field 'ivLabeled'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.usage_app_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.usage_app_time, "field 'tvTime'", TextView.class);
    target.tvTimePercentage = Utils.findRequiredViewAsType(source, R.id.usage_app_time_p, "field 'tvTimePercentage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendsAdapter.ViewHolder target = this.target;
    // This guard makes a repeated unbind fail loudly rather than quietly clearing an already
    // released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.ivLabeled = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvTimePercentage = null;
  }
}
