/*
 * Connects a QualificationAdapter.ViewHolder to its row views. The constructor looks up five views
 * in the source view by id and stores each one in the matching holder field. unbind() later drops
 * those references, and it can run once only, because the holder stays in target until then.
 */
package com.mellevia.appgelica.trends;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class QualificationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QualificationAdapter.ViewHolder target;

  @UiThread
  public QualificationAdapter$ViewHolder_ViewBinding(QualificationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is of another type; the
    // quoted text names the field in that error.
    target.btnQualify = Utils.findRequiredViewAsType(source, R.id.task_q_btn_qualify, "field 'btnQualify'", FloatingActionButton.class);
    target.taskName = Utils.findRequiredViewAsType(source, R.id.task_q_task, "field 'taskName'", TextView.class);
    target.btnConfig = Utils.findRequiredViewAsType(source, R.id.task_q_btn_config, "field 'btnConfig'", FloatingActionButton.class);
    target.taskSelect = Utils.findRequiredViewAsType(source, R.id.task_q_select, "field 'taskSelect'", Spinner.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.task_q_btn_confirm, "field 'btnConfirm'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QualificationAdapter.ViewHolder target = this.target;
    // A null target means unbind() already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call is stopped by the check above.
    this.target = null;

    target.btnQualify = null;
    target.taskName = null;
    target.btnConfig = null;
    target.taskSelect = null;
    target.btnConfirm = null;
  }
}
