/*
 * Feeds a RecyclerView from one mixed list holding native app-install ads, native content ads,
 * DatingDiscoverData and other entries, which are treated as DiscoverData. getItemViewType maps
 * each item's class to a type code, and onCreateViewHolder inflates and wraps a layout for that
 * code. onBindViewHolder asks for the type again and casts both the item and the holder, so the
 * class test and the holder built for each code must stay in step. Discover rows open a user
 * profile or an app overview when tapped, while dating rows show only the app.
 */
package com.mellevia.appgelica.discover;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.appOverview.ApplicationOverviewActivity;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.model.application.DatingDiscoverData;
import com.mellevia.appgelica.model.application.DiscoverData;
import com.mellevia.appgelica.trends.NativeAppInstallAdViewHolder;
import com.mellevia.appgelica.trends.NativeContentAdViewHolder;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverNeoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is public and kept by reference, so changes made by the owner show up the next time
     * getItemCount or a bind reads it.
     */
    public ArrayList<Object> mDataSet;
    private Context mContext;

    /**
     * Codes returned by getItemViewType; MENU_ITEM_VIEW_TYPE is also the fallback for any class
     * the checks don't match.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 1;
    private static final int NATIVE_CONTENT_AD_VIEW_TYPE = 2;
    private static final int DATING_TYPE = 3;

    public DiscoverNeoAdapter(Context context, ArrayList<Object> dataSet) {
        this.mContext = context;
        this.mDataSet = dataSet;
    }

    /**
     * This only swaps the reference; nothing here tells the RecyclerView that the data changed.
     */
    public void setDataSet(ArrayList<Object> dataSet) {
        this.mDataSet = dataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // DATING_TYPE and the default case inflate the same row_discover_new layout but wrap it in
        // different holders, so rows are pooled apart by type even though they share one layout.
        switch (viewType) {
            case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
                // Inflate the app install ad layout.
                View appInstallLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_app_install, parent, false);
                return new NativeAppInstallAdViewHolder(appInstallLayoutView);

            case NATIVE_CONTENT_AD_VIEW_TYPE:
                // Inflate the content ad layout.
                View contentLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
                return new NativeContentAdViewHolder(contentLayoutView);
            case DATING_TYPE:
                View datingLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_new, parent, false);
                return new DatingViewHolder(datingLayout);
            default:
                // Inflate the generic app layout.
                View appLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_new, parent, false);
                return new ViewHolder(appLayoutView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ad cases cast holder.itemView straight to the ad view class, which relies on the
        // root of each ad layout being that view.
        switch (getItemViewType(position)) {
            case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
                populateAppInstallAdView((NativeAppInstallAd) mDataSet.get(position), (NativeAppInstallAdView) holder.itemView);
                break;

            case NATIVE_CONTENT_AD_VIEW_TYPE:
                populateContentAdView((NativeContentAd) mDataSet.get(position), (NativeContentAdView) holder.itemView);
                break;

            case DATING_TYPE:
                DatingViewHolder dvh = (DatingViewHolder) holder;
                dvh.bind((DatingDiscoverData) mDataSet.get(position));
                break;

            // Any item that is not an ad or DatingDiscoverData is cast to DiscoverData here; an
            // item of another class throws ClassCastException during binding.
            case MENU_ITEM_VIEW_TYPE:
            default:
                ViewHolder vh = (ViewHolder) holder;
                vh.bind((DiscoverData) mDataSet.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first check that matches decides the type. For example, a NativeContentAd gives 2,
        // and a plain DiscoverData falls through to 0.
        Object recyclerViewItem = mDataSet.get(position);

        if (recyclerViewItem instanceof NativeAppInstallAd) {
            return NATIVE_APP_INSTALL_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof NativeContentAd) {
            return NATIVE_CONTENT_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof DatingDiscoverData) {
            return DATING_TYPE;
        } else {
            return MENU_ITEM_VIEW_TYPE;
        }
    }

    /**
     * Loads the ad icon through Glide at 200x200 and fills the headline, body and call-to-action.
     * The price and store views are shown or hidden by whether their values are null. setNativeAd
     * comes last, after every asset view has been filled.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {


        Glide.with(mContext)
                .load(nativeAppInstallAd.getIcon().getUri())
                .apply(new RequestOptions().fitCenter().override(200, 200))
                .into((ImageView) adView.getIconView());


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());


        // INVISIBLE keeps the view's space in the layout. The else branch sets VISIBLE again,
        // because a recycled row may have been hidden by an earlier ad.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }


        // Registers the ad with its view once all the assets are in place.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        // Only the first image is shown, so an ad with three images displays images.get(0).
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With no images the image view is cleared of what a recycled row left in it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) adView.getImageView()).setImageDrawable(null);
        }

        // Some aren't using a logo.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // As with price and store, a missing logo hides the view but keeps its space, and a
        // present logo restores visibility for a recycled row.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Holds a discover row that shows a user's picture and name beside an app's icon and name. Its
     * fields are filled by ButterKnife.bind in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.discover_n_user_icon)
        CircleImageView ivPicture;
        @BindView(R.id.discover_n_user_name)
        TextView tvNameUser;

        @BindView(R.id.discover_n_app_icon)
        ImageView ivIcon;
        @BindView(R.id.discover_n_app_name)
        TextView tvNameApp;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final DiscoverData discoverData) {
            // an icon load still pending for a recycled row would replace this row's icon
            Glide.with(mContext).clear(ivIcon);
            // The installed app's icon comes first from PackageManager by package name. If that
            // throws, for example NameNotFoundException when the package is not installed, the
            // remote icon is loaded through Glide instead.
            try {
                ivIcon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(discoverData.getApplication().getPackageName()));
            } catch (Exception e) {
                Log.d("package icon error", "" + e.getMessage());

                Glide.with(mContext)
                        .load(discoverData.getApplication().getIcon())
                        .into(ivIcon);
            }

            // The drawable is cleared before the load, so the previous item's photo does not show
            // while the new one arrives.
            ivPicture.setVisibility(View.VISIBLE);
            ivPicture.setImageDrawable(null);

            Log.d("DiscoverNeoAdapter", "user: " + discoverData.getUser().getName());
            Log.d("DiscoverNeoAdapter", "photo path: " + discoverData.getUser().getPath());
            // The photo is fit into a 250x250 request, which keeps the decoded size bounded
            // whatever the source resolution.
            Glide.with(mContext)
                    .load(discoverData.getUser().getPath())
                    .apply(new RequestOptions().fitCenter().override(250, 250))
                    .into(ivPicture);

            // A new listener is made on each bind and captures this discoverData, so a recycled
            // row opens the item it now shows, not an earlier one.
            View.OnClickListener userClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, UserProfileNeoActivity.class);
                    i.putExtra("user", discoverData.getUser());
                    mContext.startActivity(i);
                }
            };

            // The picture and the name share one listener, so either view opens the same profile.
            ivPicture.setOnClickListener(userClickListener);
            tvNameUser.setOnClickListener(userClickListener);

            View.OnClickListener appClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ApplicationOverviewActivity.class);
                    // The application is wrapped in a new ApplicationC before it is put under the
                    // "application" extra.
                    i.putExtra("application", new ApplicationC(discoverData.getApplication()));
                    mContext.startActivity(i);
                }
            };
            ivIcon.setOnClickListener(appClickListener);
            tvNameApp.setOnClickListener(appClickListener);

            tvNameUser.setText(discoverData.getUser().getName());
            tvNameApp.setText(discoverData.getApplication().getName());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DiscoverData discoverData, View clickedView);
    }

    /**
     * Reuses the discover row layout for a dating entry, showing only the app icon and name.
     */
    public class DatingViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.discover_n_user_icon)
        CircleImageView ivPicture;
        @BindView(R.id.discover_n_user_name)
        TextView tvNameUser;

        @BindView(R.id.discover_n_app_icon)
        ImageView ivIcon;
        @BindView(R.id.discover_n_app_name)
        TextView tvNameApp;

        public DatingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }


        /**
         * GONE, unlike INVISIBLE, collapses the user picture and name, so the row takes up only
         * the app part. No click listeners are set in this bind.
         */
        public void bind(final DatingDiscoverData data) {
            ivPicture.setVisibility(View.GONE);
            tvNameUser.setVisibility(View.GONE);

            // Uses the same fallback as ViewHolder.bind: the local package icon first, then the
            // data's icon URL through Glide if the lookup throws.
            try {
                ivIcon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(data.getApplicationPackage()));
            } catch (Exception e) {
                Log.d("package icon error", "" + e.getMessage());
                Glide.with(mContext)
                        .load(data.getIcon())
                        .into(ivIcon);
            }


            // The app name is set on every bind, so a recycled row always shows this item's name.
            tvNameApp.setText(data.getName());
        }
    }


}
