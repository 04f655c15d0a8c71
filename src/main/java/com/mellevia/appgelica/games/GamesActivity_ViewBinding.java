/*
 * Binds the eleven views that GamesActivity marks with @BindView, looking each up by id in a
 * source view and casting it to the field's type, and clears them again on unbind.
 * ButterKnife.bind(this) in GamesActivity uses this binder with the activity's decor view as the
 * source, so binding must happen after setContentView.
 */
package com.mellevia.appgelica.games;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

public class GamesActivity_ViewBinding implements Unbinder {
  private GamesActivity target;

  @UiThread
  public GamesActivity_ViewBinding(GamesActivity target) {
    // Uses the window's decor view as the root, which holds the views only once the activity's
    // layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GamesActivity_ViewBinding(GamesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted field name is used in that error message.
    target.srlGames = Utils.findRequiredViewAsType(source, R.id.games_refresh_layout, "field 'srlGames'", SwipeRefreshLayout.class);
    target.rvGames = Utils.findRequiredViewAsType(source, R.id.games_list, "field 'rvGames'", RecyclerView.class);
    target.pbGames = Utils.findRequiredViewAsType(source, R.id.games_progress, "field 'pbGames'", ProgressBar.class);
    target.btnFilterLocation = Utils.findRequiredViewAsType(source, R.id.games_btn_filter_location, "field 'btnFilterLocation'", Button.class);
    target.btnFilterGender = Utils.findRequiredViewAsType(source, R.id.games_btn_filter_gender, "field 'btnFilterGender'", Button.class);
    target.btnFilterAge = Utils.findRequiredViewAsType(source, R.id.games_btn_filter_age, "field 'btnFilterAge'", Button.class);
    target.fabUnlock = Utils.findRequiredViewAsType(source, R.id.games_btn_unlock, "field 'fabUnlock'", FloatingActionButton.class);
    target.tvUnlockFirst = Utils.findRequiredViewAsType(source, R.id.games_unlock_text_1, "field 'tvUnlockFirst'", TextView.class);
    target.tvUnlockSecond = Utils.findRequiredViewAsType(source, R.id.games_unlock_text_2, "field 'tvUnlockSecond'", TextView.class);
    target.tvUnlockPrice = Utils.findRequiredViewAsType(source, R.id.games_price, "field 'tvUnlockPrice'", TextView.class);
    target.tvNoResults = Utils.findRequiredViewAsType(source, R.id.games_no_results, "field 'tvNoResults'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GamesActivity target = this.target;
    // A second unbind throws, since target is nulled on the first; nulling the fields drops the
    // activity's references to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.srlGames = null;
    target.rvGames = null;
    target.pbGames = null;
    target.btnFilterLocation = null;
    target.btnFilterGender = null;
    target.btnFilterAge = null;
    target.fabUnlock = null;
    target.tvUnlockFirst = null;
    target.tvUnlockSecond = null;
    target.tvUnlockPrice = null;
    target.tvNoResults = null;
  }
}
