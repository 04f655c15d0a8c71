package com.mellevia.snphotos;

import android.widget.ImageView;

/**
 * Contract between the photos screen and its presenter; indexes are zero-based slots 0 to 5.
 */
public interface PhotosContract {
  interface View extends BaseView<Presenter> {

    ImageView getImageViewFromIndex(int index);

    void removePhoto(ImageView imageView, boolean showProgressBar);

    void setProgressActive(boolean active);

    void setProgressText(String text);
  }

  interface Presenter extends BasePresenter {

    /**
     * Takes a zero-based slot index.
     */
    void loadStoragePhotos(int index);

    /**
     * Takes the zero-based slot index that getIndexFromImageView returns, which is -1 for an
     * unknown view.
     */
    void deletePhoto(int index);

    /**
     * Stops waiting for the token; the view calls it when it is destroyed.
     */
    void stop();
  }
}
