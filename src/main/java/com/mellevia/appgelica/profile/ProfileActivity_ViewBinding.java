/*
 * Wires the profile screen's views into fields of ProfileActivity. The constructor finds each view
 * by id under a root view and stores it in the matching field, and unbind clears those fields
 * again. The binding must be built after the activity's layout is set, because every lookup is
 * required and throws if the id is missing or the view has another type. It holds the activity
 * until unbind, which can run only once.
 */
package com.mellevia.appgelica.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevia.appgelica.R;

/**
 * Vinculación de los elementos de la vista del profile activity con las definiciones de estos
 * por medio de ButterKnife
 *
 */

public class ProfileActivity_ViewBinding implements Unbinder {
    private ProfileActivity target;

    @UiThread
    public ProfileActivity_ViewBinding(ProfileActivity target) {
        // Uses the window's decor view as the root, so ids anywhere in the activity's content are
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
        this.target = target;

        // The quoted field name only labels the exception thrown when this view is absent or of
        // the wrong class.
        target.tvDelete = Utils.findRequiredViewAsType(source, R.id.profile_delete, "field 'tvDelete'", TextView.class);
        target.iv1 = Utils.findRequiredViewAsType(source, R.id.profile_picture_1, "field 'iv1'", ImageView.class);
        target.iv2 = Utils.findRequiredViewAsType(source, R.id.profile_picture_2, "field 'iv2'", ImageView.class);
        target.iv3 = Utils.findRequiredViewAsType(source, R.id.profile_picture_3, "field 'iv3'", ImageView.class);
        target.iv4 = Utils.findRequiredViewAsType(source, R.id.profile_picture_4, "field 'iv4'", ImageView.class);
        target.iv5 = Utils.findRequiredViewAsType(source, R.id.profile_picture_5, "field 'iv5'", ImageView.class);
        target.iv6 = Utils.findRequiredViewAsType(source, R.id.profile_picture_6, "field 'iv6'", ImageView.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'etName'", EditText.class);
        target.tvAge = Utils.findRequiredViewAsType(source, R.id.profile_age, "field 'tvAge'", TextView.class);
        target.sbAge = Utils.findRequiredViewAsType(source, R.id.profile_seek_bar, "field 'sbAge'", SeekBar.class);
        target.ivFacebook = Utils.findRequiredViewAsType(source, R.id.profile_fb_icon, "field 'ivFacebook'", ImageView.class);
        target.tvFacebook = Utils.findRequiredViewAsType(source, R.id.profile_fb, "field 'tvFacebook'", TextView.class);
        target.rlUploadPhoto = Utils.findRequiredViewAsType(source, R.id.profile_upload_photo, "field 'rlUploadPhoto'", RelativeLayout.class);
        target.btnSave = Utils.findRequiredViewAsType(source, R.id.profile_btn_save, "field 'btnSave'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileActivity target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Drops the reference before clearing the fields, so the binding no longer keeps the
        // activity reachable.
        this.target = null;

        // After this point the activity's view fields are null, and code that runs later and
        // touches them will fail.
        target.tvDelete = null;
        target.iv1 = null;
        target.iv2 = null;
        target.iv3 = null;
        target.iv4 = null;
        target.iv5 = null;
        target.iv6 = null;
        target.etName = null;
        target.tvAge = null;
        target.sbAge = null;
        target.ivFacebook = null;
        target.tvFacebook = null;
        target.rlUploadPhoto = null;
        target.btnSave = null;
    }
}
