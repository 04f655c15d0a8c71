/*
 * Loads one photo of a user, chosen by user id and photo index, and shows it in an ImageView. The
 * constructor only builds a Flowable. When that Flowable is subscribed, it looks in the local
 * Sugar table first. Only if no row matches does it fetch the user's whole photo list from the
 * backend, save the photo with the wanted index and emit it. execute() runs that work on the io
 * scheduler and handles the result on the main thread. There Glide draws the image inside a square
 * box, the static last photo index in ProfileActivity is raised, and the gallery loading flag is
 * cleared for gallery tasks.
 */
package com.mellevia.appgelica.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellevia.appgelica.gallery.GalleryPresenter;
import com.mellevia.appgelica.model.userPhoto.UserPhoto;
import com.mellevia.appgelica.model.userPhoto.UserPhotosService;
import com.mellevia.appgelica.profile.ProfileActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Task that loads a user's photo, from the local database or the backend,
 * and sets it on an ImageView.
 */

public class DownloadPictureTask {

    private Context mContext;
    private Flowable<UserPhoto> mUserPhotoFlowable;
    private long mUserId;
    private int mPhotoIndex;
    private ImageView mImageView;
    private boolean mIsFromGallery = false;
    /**
     * Edge length in pixels for both width and height of the Glide override; every constructor
     * path sets it, 800 unless a dimension is given.
     */
    private int mDimension = 800;


    /**
     * All public constructors delegate here; nothing is queried or downloaded until execute()
     * subscribes.
     */
    private DownloadPictureTask(final Context context, final long userId, final int photoIndex,
                               final ImageView imageView, final int dimension, boolean isFromGallery) {
        mContext = context;
        mUserId = userId;
        mPhotoIndex = photoIndex;
        mImageView = imageView;
        mDimension = dimension;
        mIsFromGallery = isFromGallery;
        // The body runs again on every subscription, so calling execute() twice repeats the
        // database query and possibly the download.
        mUserPhotoFlowable = Flowable.create( new FlowableOnSubscribe<UserPhoto>() {
            @Override
            public void subscribe( FlowableEmitter<UserPhoto> emitter) throws Exception {
                // check if photo already downloaded
                List<UserPhoto> photoList = UserPhoto.find( UserPhoto.class, "user_id = ? AND photo_index = ?", String.valueOf( mUserId), String.valueOf( mPhotoIndex));

                // A null or empty result both mean the photo is not stored yet.
                if ( photoList == null || photoList.isEmpty()) {
                    // photo is not present in DB, download it
                    UserPhotosService userPhotosService = RetrofitClient.getInstance( ActivityUtils.API_URL).create( UserPhotosService.class);

                    // The long user id is narrowed to int here, so only its low 32 bits reach the
                    // request.
                    Flowable<List<UserPhoto>> userPhotoFlowable = userPhotosService.getUserPhotosFromUser( SessionUtils.getInstance().getHeaders(), (int)mUserId);

                    // Blocks the subscribing thread, the io scheduler when started by execute(),
                    // until the first list arrives; a request error thrown here ends the stream
                    // through the error consumer.
                    List<UserPhoto> photos = userPhotoFlowable.blockingFirst();
                    // Only the first photo whose index matches is saved and emitted; if none
                    // matches, nothing is emitted and the stream just completes.
                    for ( UserPhoto userPhoto : photos) {
                        if ( userPhoto.getPhotoIndex() == mPhotoIndex) {
                            userPhoto.save();
                            emitter.onNext( userPhoto);
                            break;
                        }
                    }
                } else {
                    // If several stored rows match, only the first one returned is shown.
                    emitter.onNext( photoList.get( 0));
                }
                // Completing after zero or one emission lets the completion action clear the
                // gallery flag even when no photo was found.
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    public DownloadPictureTask( Context context, long userId, int photoIndex, ImageView imageView, boolean isFromGallery) {
        this( context, userId, photoIndex, imageView, 800, isFromGallery);
    }

    public DownloadPictureTask( Context context, long userId, int photoIndex, ImageView imageView, int dimension) {
        this( context, userId, photoIndex, imageView, dimension, false);
    }

    public DownloadPictureTask( Context context, long userId, int photoIndex, ImageView imageView) {
        this( context, userId, photoIndex, imageView, 800, false);
    }

    public void execute() {
        mUserPhotoFlowable
                .subscribeOn( Schedulers.io())
                .observeOn( AndroidSchedulers.mainThread())
                .subscribe( new Consumer<UserPhoto>() {
                    @Override
                    public void accept( UserPhoto userPhoto) throws Exception {
                        // The gallery loading flag is cleared when a photo is emitted, and on an
                        // error or an empty result below.
                        if ( mIsFromGallery) {
                            GalleryPresenter.setLoadingStatus( false);
                        }
                        // fitCenter with an override of 800 scales the image to fit inside an 800
                        // by 800 box, keeping its aspect ratio.
                        RequestOptions options = new RequestOptions()
                                .fitCenter()
                                .override( mDimension, mDimension);
                        Glide.with( mContext)
                                .load( userPhoto.getPath())
                                .apply( options)
                                .into( mImageView);
                        // Keeps the largest index seen so far; loading indexes 0, 2, then 1 leaves
                        // the value at 2.
                        if ( mPhotoIndex >= ProfileActivity.sLastPhotoIndex) {
                            ProfileActivity.sLastPhotoIndex = mPhotoIndex;
                            Log.d( "DownloadPictureTask", "last photo index: " + ProfileActivity.sLastPhotoIndex);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept( Throwable throwable) throws Exception {
                        // Failures from the database query or the blocking download both arrive
                        // here.
                        Log.e( "DownloadPictureTask", "Error downloading image", throwable);
                        if ( mIsFromGallery) {
                            GalleryPresenter.setLoadingStatus( false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after an emission as well, so the flag may be cleared twice;
                        // clearing it again has the same result.
                        if ( mIsFromGallery) {
                            GalleryPresenter.setLoadingStatus( false);
                        }
                    }
                });
    }

}
