/*
 * Shows up to six photo slots for one user, adds a photo picked from the system document picker
 * and removes one through a dialog. Slots fill in order, tracked by the static sLastPhotoIndex,
 * which DownloadPhotoTask also raises, together with the "hasPhoto" flag in the "preferences"
 * SharedPreferences. Adding goes through onActivityResult, which picks the next slot and loads the
 * image via the Picasso Target, whose onBitmapLoaded starts UploadPhotoTask. Removing calls the
 * presenter's deletePhoto and restores the placeholder. The View methods the presenter calls rely
 * on the image views and progress dialog set up in onViewCreated.
 */
package com.mellevia.snphotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.provider.PicassoProvider;

public class PhotosFragment extends Fragment implements PhotosContract.View {
  public static String TAG = "PhotosFragment";
  /**
   * Base URL DownloadPhotoTask hands to Retrofit, which requires base URLs to end with a slash.
   */
  public static String API_URL = "https://www.photos-api.example/api/";
  ImageView iv1, iv2, iv3, iv4, iv5, iv6;
  Button btnAddPhoto;
  private int mUserId;
  /**
   * Index of the highest filled slot, shared statically with DownloadPhotoTask; with hasPhoto
   * false, slot sLastPhotoIndex itself is still free, otherwise the next free slot is one past it.
   */
  public static int sLastPhotoIndex;
  private ImageView clickedImageView;
  private Target mTarget;
  private SharedPreferences mSharedPreferences;
  /**
   * Static and replaced on each onViewCreated, so every caller shows or hides the dialog of the
   * most recently built view.
   */
  public static ProgressDialog progressDialog;
  PhotosContract.Presenter mPresenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_photos, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mSharedPreferences = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    // Reset each time the view is built, so download tasks started afterwards raise it from zero.
    sLastPhotoIndex = 0;

    iv1 = view.findViewById(R.id.sp_picture_1);
    iv2 = view.findViewById(R.id.sp_picture_2);
    iv3 = view.findViewById(R.id.sp_picture_3);
    iv4 = view.findViewById(R.id.sp_picture_4);
    iv5 = view.findViewById(R.id.sp_picture_5);
    iv6 = view.findViewById(R.id.sp_picture_6);

    // One listener serves all six slots; showPhotoOptions works from the view passed in.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPhotoOptions(view);
      }
    };

    iv1.setOnClickListener(onClickListener);
    iv2.setOnClickListener(onClickListener);
    iv3.setOnClickListener(onClickListener);
    iv4.setOnClickListener(onClickListener);
    iv5.setOnClickListener(onClickListener);
    iv6.setOnClickListener(onClickListener);

    progressDialog = new ProgressDialog(getContext());
    progressDialog.setIndeterminate(true);
    // Not cancelable, so the dialog stays up until setProgressActive(false) hides it.
    progressDialog.setCancelable(false);

    // Kept in a field because Picasso holds Target objects weakly; a Target referenced only
    // locally could be collected before the image arrives.
    mTarget = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // clickedImageView is only set in onActivityResult, so this target depends on that having
        // run first.
        clickedImageView.setImageBitmap(bitmap);

        // With hasPhoto true the photo went one past sLastPhotoIndex, so the counter moves up to
        // it; with it false the photo filled slot sLastPhotoIndex and the counter stays.
        if (mSharedPreferences.getBoolean("hasPhoto", false))
          sLastPhotoIndex++;

        setProgressText(getString(R.string.uploading_photo));
        setProgressActive(true);
        // Slot tags are read as 1-based numbers, so tag "3" uploads as index 2; Integer.valueOf
        // throws NumberFormatException for a non-numeric tag.
        new UploadPhotoTask(getContext(), mUserId, Integer.valueOf(clickedImageView.getTag().toString()) - 1).execute(clickedImageView.getDrawable());
      }

      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Log.d(TAG, "onBitmapFailed: " + e.getMessage());
        clickedImageView.setImageDrawable(errorDrawable);
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.d(TAG, "onPrepareLoad");
        clickedImageView.setImageDrawable(placeHolderDrawable);
      }

    };

    btnAddPhoto = view.findViewById(R.id.sp_btn_add_photo);
    btnAddPhoto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The picker offers openable images only; request code 42 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 42);
      }
    });
  }

  /**
   * Must be called after onViewCreated, because setPresenter runs start() at once.
   */
  public void setUserIdAndStart(int userId) {
    mUserId = userId;
    setPresenter(new PhotosPresenter(this, getContext(), mUserId));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);

    if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
      if (resultData != null) {
        // The returned Uri is loaded into the chosen slot through mTarget.
        // With no stored photo the next slot is sLastPhotoIndex itself; otherwise it is the one
        // after. At index 5 this is 6, which maps to null.
        if (!mSharedPreferences.getBoolean("hasPhoto", false)) {
          clickedImageView = getImageViewFromIndex(sLastPhotoIndex);
        } else {
          clickedImageView = getImageViewFromIndex(sLastPhotoIndex + 1);
        }
        // The image is resized and center-cropped to 800 by 800 before reaching mTarget.
        PicassoProvider.get().load(resultData.getData()).resize(800, 800).centerCrop().into(mTarget);
      }
    }
  }

  @Override
  public ImageView getImageViewFromIndex(int index) {
    ImageView returnImageView = null;
    switch(index) {
      case 0:
        returnImageView = iv1;
        break;
      case 1:
        returnImageView = iv2;
        break;
      case 2:
        returnImageView = iv3;
        break;
      case 3:
        returnImageView = iv4;
        break;
      case 4:
        returnImageView = iv5;
        break;
      case 5:
        returnImageView = iv6;
        break;
    }
    return returnImageView;
  }

  /**
   * Inverse of getImageViewFromIndex; a view that is none of the six gives -1.
   */
  public int getIndexFromImageView(ImageView imageView) {
    int returnIndex = -1;
    if (imageView.equals(iv1))
      returnIndex = 0;
    else if (imageView.equals(iv2))
      returnIndex = 1;
    else if (imageView.equals(iv3))
      returnIndex = 2;
    else if (imageView.equals(iv4))
      returnIndex = 3;
    else if (imageView.equals(iv5))
      returnIndex = 4;
    else if (imageView.equals(iv6))
      returnIndex = 5;
    return returnIndex;
  }

  /**
   * Offers removal only when the slot has a drawable whose ConstantState differs from the
   * placeholder's; tapping an empty slot does nothing.
   */
  public void showPhotoOptions(View view) {
    final ImageView thisImageView = (ImageView) view;
    final Drawable placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_avatar_placeholder_large, null);
    if (thisImageView.getDrawable() != null && !thisImageView.getDrawable().getConstantState().equals(placeholder.getConstantState())) {
      final CharSequence[] items = {getString(R.string.remove_photo)};
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) { if (item == 0) {
            // The decrement stops at zero, so removing with the counter at 0 keeps it at 0.
            if (sLastPhotoIndex > 0)
              sLastPhotoIndex--;
            removePhoto(thisImageView, true);
          }
        }
      });
      builder.show();
    }
  }

  @Override
  public void onDestroy() {
    if (mPresenter != null) mPresenter.stop();
    super.onDestroy();
  }

  @Override
  public void setPresenter(PhotosContract.Presenter presenter) {
    mPresenter = presenter;
    mPresenter.start();
  }

  @Override
  public void removePhoto(ImageView imageView, boolean showProgressBar) {
    int index = getIndexFromImageView(imageView);
    ImageView[] imageViews = new ImageView[]{iv1, iv2, iv3, iv4, iv5, iv6};

    if (showProgressBar) {
      setProgressText(getString(R.string.deleting_photo));
      setProgressActive(true);
    }

    // The presenter gets the 0-based index, or -1 for a view that is not a slot; the placeholder
    // is set right after, without waiting for the deletion.
    mPresenter.deletePhoto(index);
    Log.d(TAG, "index: " + index);
    Log.d(TAG, "imageViews.length: " + imageViews.length);

    Drawable placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.profile_avatar_placeholder_large, null);
    imageView.setImageDrawable(placeholder);

    // hasPhoto is cleared here when slot 0 is removed while slot 1 already shows the placeholder,
    // meaning the first two slots are empty; removing slot 0 with slot 1 filled leaves it true.
    if (index == 0 && areDrawablesIdentical(imageViews[index+1].getDrawable(), placeholder)) {
      SharedPreferences.Editor editor = mSharedPreferences.edit();
      editor.putBoolean("hasPhoto", false);
      editor.apply();
      Log.v(TAG, "hasPhoto is FALSE");
      Log.v(TAG, "sLastPhotoIndex: " + sLastPhotoIndex);
      Log.v(TAG, "hasPhoto: " + mSharedPreferences.getBoolean("hasPhoto", false));
    }
    // The bounds check keeps index 5 from reading past the six-element array; the line below only
    // logs.
    if (index + 1 < imageViews.length)
      Log.d(TAG, "areDrawablesIdentical(imageViews[index + 1].getDrawable(), placeholder): " + areDrawablesIdentical(imageViews[index + 1].getDrawable(), placeholder));
  }

  /**
   * Because && binds tighter than ||, the pixel comparison runs whenever the ConstantState check
   * fails, including when either state is null.
   */
  private boolean areDrawablesIdentical(Drawable drawableA, Drawable drawableB) {
    Drawable.ConstantState stateA = drawableA.getConstantState();
    Drawable.ConstantState stateB = drawableB.getConstantState();
    // If the constant state is identical, they are using the same drawable resource.
    // However, the opposite is not necessarily true.
    return (stateA != null && stateB != null && stateA.equals(stateB) || getBitmap(drawableA).sameAs(getBitmap(drawableB)));
  }

  /**
   * A BitmapDrawable yields its own bitmap; any other drawable is rendered into a new ARGB_8888
   * bitmap at its intrinsic size.
   */
  private Bitmap getBitmap(Drawable drawable) {
    Bitmap result;
    if (drawable instanceof BitmapDrawable) {
      result = ((BitmapDrawable) drawable).getBitmap();
    } else {
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();
      // Some drawables have no intrinsic width - e.g. solid colours.
      if (width <= 0) {
        width = 1;
      }
      if (height <= 0) {
        height = 1;
      }

      // A ColorDrawable, which reports -1 by -1, becomes a 1 by 1 bitmap filled with its colour.
      result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      // Bounds cover the whole canvas so draw() fills the new bitmap.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
    }
    return result;
  }

  @Override
  public void setProgressActive(boolean isActive) {
    // hide() keeps the dialog for reuse, so a later show() redisplays it with the message
    // setProgressText last set.
    if (isActive)
      progressDialog.show();
    else
      progressDialog.hide();
  }

  @Override
  public void setProgressText(String message) {
    progressDialog.setMessage(message);
  }
}
