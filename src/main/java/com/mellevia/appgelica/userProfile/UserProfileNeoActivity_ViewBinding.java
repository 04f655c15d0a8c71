/*
 * Binds the view fields of a UserProfileNeoActivity to the views in its layout, and later releases
 * them. The constructor finds each view by resource id under a root view, by default the window's
 * decor view, and writes it into the activity's field. unbind nulls the same fields and forgets
 * the activity. The ids user_profile_edit and user_profile_chat are also used by
 * UserProfileActivity's binding but are cast to other classes here, so each binding works only
 * with its own layout.
 */
package com.mellevia.appgelica.userProfile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

import org.apmem.tools.layouts.FlowLayout;

public class UserProfileNeoActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null once unbind has run, and that null is what blocks a second
   * unbind.
   */
  private UserProfileNeoActivity target;

  @UiThread
  public UserProfileNeoActivity_ViewBinding(UserProfileNeoActivity target) {
    // Uses the decor view as the root, so the content view must already contain every id looked up
    // below.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileNeoActivity_ViewBinding(UserProfileNeoActivity target, View source) {
    // A missing id or a view of the wrong class throws IllegalStateException naming the quoted
    // field. Fields assigned before the failing line stay set.
    this.target = target;

    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.user_profile_picture, "field 'ivPicture'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.user_profile_name, "field 'tvName'", TextView.class);
    // The same id is a FloatingActionButton in UserProfileActivity's binding but must be a
    // TextView here, or this cast fails at bind time.
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.user_profile_edit, "field 'tvEdit'", TextView.class);
    target.ivSettings = Utils.findRequiredViewAsType(source, R.id.user_profile_settings, "field 'ivSettings'", ImageView.class);
    target.tvPhotos = Utils.findRequiredViewAsType(source, R.id.user_profile_photos, "field 'tvPhotos'", TextView.class);
    target.tvActive = Utils.findRequiredViewAsType(source, R.id.user_profile_active, "field 'tvActive'", TextView.class);
    target.llInfoHeaderLayout = Utils.findRequiredViewAsType(source, R.id.user_profile_info_header_layout, "field 'llInfoHeaderLayout'", LinearLayout.class);
    target.llInfoLayout = Utils.findRequiredViewAsType(source, R.id.user_profile_info_layout, "field 'llInfoLayout'", LinearLayout.class);
    target.svFavApps = Utils.findRequiredViewAsType(source, R.id.user_profile_fav_apps_scrollview, "field 'svFavApps'", ScrollView.class);
    target.flFavAppsLayout = Utils.findRequiredViewAsType(source, R.id.user_profile_fav_apps_layout, "field 'flFavAppsLayout'", FlowLayout.class);
    target.llUserInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_user_info, "field 'llUserInfo'", LinearLayout.class);
    target.tvUserInfo = Utils.findRequiredViewAsType(source, R.id.user_profile_user_info_tv, "field 'tvUserInfo'", TextView.class);
    target.llFavApps = Utils.findRequiredViewAsType(source, R.id.user_profile_fav_apps, "field 'llFavApps'", LinearLayout.class);
    target.tvFavApps = Utils.findRequiredViewAsType(source, R.id.user_profile_fav_apps_tv, "field 'tvFavApps'", TextView.class);
    target.pbFavApps = Utils.findRequiredViewAsType(source, R.id.user_profile_fav_apps_progress_bar, "field 'pbFavApps'", ProgressBar.class);
    // The dividers use findRequiredView, which checks only that the id exists and returns a plain
    // View, so any view class is accepted.
    target.vUserInfoDivider = Utils.findRequiredView(source, R.id.user_profile_user_info_divider, "field 'vUserInfoDivider'");
    target.vFavAppsDivider = Utils.findRequiredView(source, R.id.user_profile_fav_apps_divider, "field 'vFavAppsDivider'");
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.user_profile_age, "field 'tvAge'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.user_profile_gender, "field 'tvGender'", TextView.class);
    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.user_profile_place, "field 'tvPlace'", TextView.class);
    // In this layout, user_profile_chat must be a Button rather than the FloatingActionButton the
    // other profile binding expects.
    target.btnChat = Utils.findRequiredViewAsType(source, R.id.user_profile_chat, "field 'btnChat'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking a local copy and nulling the field first makes a repeated unbind throw "Bindings
    // already cleared."
    UserProfileNeoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity holds no references to its views, and any later read of
    // these fields returns null.
    target.ivPicture = null;
    target.tvName = null;
    target.tvEdit = null;
    target.ivSettings = null;
    target.tvPhotos = null;
    target.tvActive = null;
    target.llInfoHeaderLayout = null;
    target.llInfoLayout = null;
    target.svFavApps = null;
    target.flFavAppsLayout = null;
    target.llUserInfo = null;
    target.tvUserInfo = null;
    target.llFavApps = null;
    target.tvFavApps = null;
    target.pbFavApps = null;
    target.vUserInfoDivider = null;
    target.vFavAppsDivider = null;
    target.tvAge = null;
    target.tvGender = null;
    target.tvPlace = null;
    target.btnChat = null;
  }
}
