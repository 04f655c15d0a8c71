package com.mellevia.appgelica.gallery;

import android.widget.ImageView;

import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.DownloadPictureTask;

/**
 * Loads a user's six photos into the gallery; the downloads report back through the static
 * setLoadingStatus.
 */
public class GalleryPresenter {

    /**
     * The view is static so the downloads can reach it. A newer gallery replaces it, and reports
     * from an older gallery's downloads then go to the newer one.
     */
    private static GalleryNeoActivity sView;

    GalleryPresenter(GalleryNeoActivity view) {
        sView = view;
    }

    void loadPhotos(UserL user, ImageView[] photos) {
        // The spinner goes on before the downloads start; turning it off goes through
        // setLoadingStatus.
        setLoadingStatus(true);
        for (int i = 0; i < photos.length; i++) {
            new DownloadPictureTask(sView, user.getRemoteId(), i, photos[i], true).execute();
        }
    }

    public static void setLoadingStatus(boolean loading) {
        if (sView != null) {
            sView.setLoadingStatus(loading);
        }
    }
}
