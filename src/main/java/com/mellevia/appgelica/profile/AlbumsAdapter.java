/*
 * Shows Facebook album covers as rows, each with the album name and a cover image loaded with
 * Glide, and reports taps to a listener. The adapter reads the caller's list by position and keeps
 * no copy, so the caller must notify the adapter after changing that list. The album id passed on
 * a tap is not read from the cover JSON. It comes from albumsMap, which nothing in the adapter
 * fills.
 */
package com.mellevia.appgelica.profile;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellevia.appgelica.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adaptador que carga todos los álbumes y sus portadas de Facebook
 *
 */

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ViewHolder> {

    final private OnItemClickListener listItemListener;

    private Context context;

    private ArrayList<JSONObject> albumCovers;

    /**
     * Lookups use the JSONObject itself. JSONObject does not override equals, so a key matches
     * only the very instance held in albumCovers.
     */
    public Map<JSONObject, String> albumsMap;

    public interface OnItemClickListener {
        void onItemClick(String albumId, View view);
    }

    public AlbumsAdapter(Context context, ArrayList<JSONObject> albumCovers, OnItemClickListener listener) {
        this.context = context;
        this.albumCovers = albumCovers;
        this.listItemListener = listener;
        this.albumsMap = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_album, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        JSONObject albumCover = albumCovers.get(position);

        holder.bind(albumCover);

    }

    @Override
    public int getItemCount() {
        return albumCovers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAlbumCover;
        TextView tvAlbumName;

        ViewHolder(View itemView) {
            super(itemView);
            ivAlbumCover = itemView.findViewById(R.id.album_cover);
            tvAlbumName = itemView.findViewById(R.id.album_name);
        }

        void bind(final JSONObject item) {

            // Resets to the placeholder first because holders are recycled. Without this, a row
            // whose album has no usable image would keep the previous row's cover.
            ivAlbumCover.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_img_placeholder, null));

            // optString returns an empty string when name is missing, so such a row shows a blank
            // label instead of failing.
            tvAlbumName.setText(item.optString("name"));

            if (item.has("images")) {
                // Takes the source of the first image, if the album has one; an album without an
                // images array or with an empty one keeps the placeholder.
                JSONArray images = item.optJSONArray("images");
                JSONObject firstImage = images == null ? null : images.optJSONObject(0);
                if (firstImage != null) {
                    // A missing source yields null here. A source that is present but not a string
                    // throws ClassCastException at this cast.
                    String coverUrl = (String) firstImage.opt("source");

                    Glide.with(context).load(coverUrl).into(ivAlbumCover);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the tapped cover has no entry in albumsMap, the listener receives a null
                    // album id.
                    listItemListener.onItemClick(albumsMap.get(item), v);
                }
            });

        }
    }

}
