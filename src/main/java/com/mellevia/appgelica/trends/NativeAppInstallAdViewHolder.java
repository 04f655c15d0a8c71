package com.mellevia.appgelica.trends;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.mellevia.appgelica.R;

/**
 * A row of an app install ad: tells the ad view which of its views show which asset.
 */
public class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAppInstallAdViewHolder(View view) {
        super(view);
        // The inflated view must be a NativeAppInstallAdView, or the cast throws
        // ClassCastException.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) view;
        // Each id must exist in the ad layout; findViewById returns null for one that is missing.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
    }
}
