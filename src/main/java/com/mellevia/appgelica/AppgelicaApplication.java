package com.mellevia.appgelica;

import com.bumptech.glide.request.target.ViewTarget;
import com.orm.SugarApp;

/**
 * Sugar's application. Before the app's first Glide request it gives Glide a view tag id of its
 * own, so that Glide can load into views that carry a tag (the profile's photo slots are numbered
 * by theirs).
 */
public class AppgelicaApplication extends SugarApp {

    static {
        // Glide refuses a change of tag id once a request has been made, so the id is set in a
        // static initializer.
        ViewTarget.setTagId(R.id.glide_custom_view_target_tag);
    }
}
