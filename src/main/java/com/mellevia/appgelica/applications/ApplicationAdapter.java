/*
 * Shows ApplicationC items in a RecyclerView with the row_app layout, one row per item with icon,
 * name and comment count. ButterKnife fills the ViewHolder's fields when the holder is created.
 * bind then fills those fields for the item at the position. It prefers the icon and label of the
 * app installed on the device under the item's package name, and falls back to the item's own icon
 * and name. A tap passes the item to the constructor's listener.
 */
package com.mellevia.appgelica.applications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.application.ApplicationC;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;

public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ApplicationC> mDataset;
    private OnItemClickListener mListItemListener;

    public interface OnItemClickListener {
        void onItemClick(ApplicationC item, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon)
        ImageView ivIcon;
        @BindView(R.id.app_name)
        TextView tvName;
        @BindView(R.id.app_comments)
        TextView tvComments;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; they stay null until this runs, so it must
            // come before any bind.
            ButterKnife.bind(this, itemView);
        }

        public void bind(final ApplicationC item) {

            // The image and any icon load still pending for the row are cleared first so a
            // recycled row never shows the icon of a different app.
            Glide.with(mContext).clear(ivIcon);
            ivIcon.setImageDrawable(null);
            // Any exception from the package lookup, such as the package not being installed,
            // sends the row to the Glide load of the item's own icon instead.
            try {
                Drawable icon = mContext.getPackageManager().getApplicationIcon(item.getPackageName());
                ivIcon.setImageDrawable(icon);
            } catch (Exception ex) {
                ex.printStackTrace();
                Glide.with(mContext)
                        .load(item.getIcon())
                        .into(ivIcon);
            }

            // A label of "?" is treated as no label, and the item's own name is shown instead.
            String applicationName = Utility.getApplicationNameFromPackage(mContext, item.getPackageName());
            tvName.setText(applicationName.equals("?") ? item.getName() : applicationName);
            // Appending "" makes the value a String, so setText shows it as text; an int passed
            // alone would be read as a string resource id.
            tvComments.setText(item.getComments() + "");

            // A new listener is set on every bind, so a recycled row reports the item it shows
            // now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListItemListener.onItemClick(item, view);
                }
            });

        }
    }


    /**
     * The context is kept for the package manager, Glide and the app-name lookup during bind.
     */
    public ApplicationAdapter(Context context, ArrayList<ApplicationC> dataset, OnItemClickListener listItemListener) {
        mContext = context;
        mDataset = dataset;
        mListItemListener = listItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_app, parent, false);

        return new ViewHolder(v);
    }

    public void setDataset(ArrayList<ApplicationC> dataset) {
        mDataset = dataset;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
