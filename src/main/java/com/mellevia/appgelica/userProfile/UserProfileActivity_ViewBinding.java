/*
 * Binds the view fields of a UserProfileActivity to the views in its layout, and later releases
 * them. The constructor looks up each field's view by resource id under a root view and writes it
 * straight into the activity's field. By default that root is the window's decor view. unbind
 * nulls those same fields and drops the reference to the activity. The calls must be paired: the
 * binding is built on the UI thread once the content view holds all these ids, and unbind may run
 * only once.
 */
package com.mellevia.appgelica.userProfile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import org.apmem.tools.layouts.FlowLayout;

public class UserProfileActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields this binding writes. It is set in the constructor and cleared by
   * unbind, so null marks a binding that has already been released.
   */
  private UserProfileActivity target;

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // The window's decor view is the search root, so every id below must be somewhere in the
    // activity's content hierarchy. Building the binding before the content view is set makes the
    // first lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    // Each lookup throws IllegalStateException if the id is missing under source or the view found
    // is not of the requested class. The quoted field name is put into that message. Fields are
    // assigned in order, so a failure partway leaves the earlier fields set and the later ones
    // untouched.
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.user_profile_name, "field 'tvName'", TextView.class);
    target.tvData = Utils.findRequiredViewAsType(source, R.id.user_profile_data, "field 'tvData'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.user_profile_picture_1, "field 'ivPicture'", ImageView.class);
    target.btnChat = Utils.findRequiredViewAsType(source, R.id.user_profile_chat, "field 'btnChat'", FloatingActionButton.class);
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.user_profile_edit, "field 'btnEdit'", FloatingActionButton.class);
    target.btnShortcut = Utils.findRequiredViewAsType(source, R.id.user_profile_shortcut, "field 'btnShortcut'", FloatingActionButton.class);
    target.tvNoInterests = Utils.findRequiredViewAsType(source, R.id.user_profile_no_interests_label, "field 'tvNoInterests'", TextView.class);
    target.mInterestsLayout = Utils.findRequiredViewAsType(source, R.id.user_profile_interests, "field 'mInterestsLayout'", FlowLayout.class);
    // The trends_ ids are searched from the same root as the user_profile_ ids, so the trends
    // views must also be inside this activity's layout.
    target.btnUsageDataSettings = Utils.findRequiredViewAsType(source, R.id.trends_no_data_btn_settings, "field 'btnUsageDataSettings'", Button.class);
    target.rvTrends = Utils.findRequiredViewAsType(source, R.id.trends_recycler_view, "field 'rvTrends'", RecyclerView.class);
    target.noUsageDataLayout = Utils.findRequiredViewAsType(source, R.id.trends_no_data_layout, "field 'noUsageDataLayout'", LinearLayout.class);
    target.srlUsage = Utils.findRequiredViewAsType(source, R.id.trends_swipe_container, "field 'srlUsage'", SwipeRefreshLayout.class);
    target.btnDateFilter = Utils.findRequiredViewAsType(source, R.id.trends_date_filter, "field 'btnDateFilter'", FloatingActionButton.class);
    target.tlCategories = Utils.findRequiredViewAsType(source, R.id.trends_tab_layout, "field 'tlCategories'", TabLayout.class);
    target.tvNoAppsMessage = Utils.findRequiredViewAsType(source, R.id.trends_no_apps_message, "field 'tvNoAppsMessage'", TextView.class);
    target.tvSectionsExplanation = Utils.findRequiredViewAsType(source, R.id.trends_sections_explanation, "field 'tvSectionsExplanation'", TextView.class);
    target.tlProfile = Utils.findRequiredViewAsType(source, R.id.user_profile_tab_layout, "field 'tlProfile'", TabLayout.class);
    target.llProfilePicture = Utils.findRequiredViewAsType(source, R.id.user_profile_picture_layout, "field 'llProfilePicture'", LinearLayout.class);
    target.llTrends = Utils.findRequiredViewAsType(source, R.id.user_profile_trends_layout, "field 'llTrends'", LinearLayout.class);
    target.nsvProfileInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_sv_info, "field 'nsvProfileInfo'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field to a local so the binding can mark itself released before clearing the
    // activity. A second call then finds null and throws instead of passing silently.
    UserProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views, and the window they belong to, be collected once the
    // activity is gone. Code that reads these fields after unbind gets null.
    target.tvName = null;
    target.tvData = null;
    target.ivPicture = null;
    target.btnChat = null;
    target.btnEdit = null;
    target.btnShortcut = null;
    target.tvNoInterests = null;
    target.mInterestsLayout = null;
    target.btnUsageDataSettings = null;
    target.rvTrends = null;
    target.noUsageDataLayout = null;
    target.srlUsage = null;
    target.btnDateFilter = null;
    target.tlCategories = null;
    target.tvNoAppsMessage = null;
    target.tvSectionsExplanation = null;
    target.tlProfile = null;
    target.llProfilePicture = null;
    target.llTrends = null;
    target.nsvProfileInfo = null;
  }
}
