/*
 * Shows ApplicationL items in a RecyclerView with the row_app layout, which ApplicationAdapter
 * also inflates, and adds a users count to each row. bind fills a row for the item at its
 * position. It uses the installed app's icon and label under the item's package name when they are
 * found, and otherwise the item's own icon through Glide and its own name. It then sets the
 * comment and user counts and connects a tap to the constructor's listener.
 */
package com.mellevia.appgelica.applications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.application.ApplicationL;
import com.mellevia.appgelica.util.Utility;

import java.util.ArrayList;

public class ApplicationLAdapter extends RecyclerView.Adapter<ApplicationLAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ApplicationL> mDataset;
    private ApplicationLAdapter.OnItemClickListener mListItemListener;

    public interface OnItemClickListener {
        void onItemClick(ApplicationL item, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_users_layout)
        LinearLayout llUsers;
        @BindView(R.id.app_icon)
        ImageView ivIcon;
        @BindView(R.id.app_name)
        TextView tvName;
        @BindView(R.id.app_comments)
        TextView tvComments;
        @BindView(R.id.app_users_labeled)
        TextView tvUsers;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final ApplicationL item) {

            // Any exception from the package lookup, such as the package not being installed, goes
            // to the catch. The catch empties the view and loads the item's own icon through
            // Glide.
            try {
                Drawable icon = mContext.getPackageManager().getApplicationIcon(item.getPackageName());
                ivIcon.setImageDrawable(icon);
            } catch(Exception ex) {
                ivIcon.setImageDrawable(null);
                Glide.with(mContext)
                        .load(item.getIcon())
                        .into(ivIcon);
            }

            String applicationName = Utility.getApplicationNameFromPackage(mContext, item.getPackageName());
            // A label of "?" is treated as no label, and the item's own name is shown instead.
            tvName.setText(applicationName.equals("?") ? item.getName() : applicationName);
            // Appending "" makes the count a String, so setText treats it as text and not as a
            // string resource id.
            tvComments.setText(item.getComments() + "");

            // A new listener is set on every bind, so a recycled row reports the item it shows
            // now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListItemListener.onItemClick(item, view);
                }
            });

            // ApplicationAdapter leaves this layout untouched, while here it is made visible on
            // every bind and filled with the item's user count, again turned into text by
            // appending "".
            llUsers.setVisibility(View.VISIBLE);
            tvUsers.setText(item.getUsers() + "");
        }
    }


    /**
     * The context is kept for the package manager, Glide and the app-name lookup during bind.
     */
    public ApplicationLAdapter(Context context, ArrayList<ApplicationL> dataset, ApplicationLAdapter.OnItemClickListener listItemListener) {
        mContext = context;
        mDataset = dataset;
        mListItemListener = listItemListener;
    }

    @Override
    public ApplicationLAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_app, parent, false);

        return new ApplicationLAdapter.ViewHolder(v);
    }

    public void setDataset(ArrayList<ApplicationL> dataset) {
        mDataset = dataset;
    }

    @Override
    public void onBindViewHolder(ApplicationLAdapter.ViewHolder holder, int position) {
        holder.bind(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
