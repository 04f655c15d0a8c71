/*
 * Lists photo URLs as image rows loaded with Glide and passes the tapped URL back to a listener.
 * Like the album adapter, it reads the caller's list in place, so changes to that list only appear
 * after the caller notifies the adapter.
 */
package com.mellevia.appgelica.profile;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellevia.appgelica.R;

import java.util.ArrayList;

/**
 * Adaptador que carga todas las fotos dentro de un álbum
 *
 */

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

    final private OnItemClickListener listItemListener;

    private Context context;

    private ArrayList<String> photoUris;

    public interface OnItemClickListener {
        void onItemClick(String photoUrl, View view);
    }

    public PhotosAdapter(Context context, ArrayList<String> photoUris, OnItemClickListener listener) {
        this.context = context;
        this.photoUris = photoUris;
        this.listItemListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_photos, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String photoUri = photoUris.get(position);

        holder.bind(photoUri);
    }

    @Override
    public int getItemCount() {
        return photoUris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;

        ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.dialog_photos_photo);
        }

        void bind(final String photoUrl) {

            // Shows the placeholder first so that a recycled holder does not keep showing the
            // previous photo while the new one loads.
            ivPhoto.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_img_placeholder, null));

            // Glide loads each image at a 500 by 500 pixel target and center-crops it to fill the
            // view. This caps the decoded size per row whatever the size of the source image.
            Glide.with(context)
                    .load(photoUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(500, 500))
                    .into(ivPhoto);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the URL captured at bind time, so a recycled holder always reports
                    // the photo it currently shows.
                    listItemListener.onItemClick(photoUrl, v);
                }
            });

        }
    }
}
