package com.mellevia.appgelica.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.user.UserL;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter for the online users RecyclerView. Provides a reference
 * to the views for each data item
 * Complex data items may need more than one view per item, and indeed
 * provide access to all the views for a data item in a view holder.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private OnItemClickListener mListItemListener;
    private ArrayList<UserL> mDataset;

    private Context mContext;

    SharedPreferences sharedPreferences;

    public UsersAdapter(Context context, ArrayList<UserL> dataset, OnItemClickListener listItemListener) {
        mContext = context;
        mDataset = dataset;
        mListItemListener = listItemListener;
        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the given list by reference; callers must follow with a notify call for the
     * RecyclerView to redraw.
     */
    public void setDataset(ArrayList<UserL> dataset) { mDataset = dataset; }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_online_user, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Get element from your dataset at this position
            // Replace the contents of the view with that element
        holder.bind(mDataset.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Throws if the dataset is null, so setDataset must never be passed null.
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.online_user_photo)
        CircleImageView ivPicture;
        @BindView(R.id.online_user_name)
        TextView tvName;
        @BindView(R.id.online_user_info)
        TextView tvInfo;
        @BindView(R.id.online_user_status)
        TextView tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final UserL item) {

            tvName.setText(item.getName());
            // Shows "age, city", using the country when there is no city, e.g. 25 and a null city
            // with country Brazil gives "25, Brazil".
            tvInfo.setText(item.getAge()
                    + ", "
                    + (item.getCity() == null
                    ? item.getCountry()
                    : item.getCity()));

            // Online users (online == 1) show "online"; everyone else shows "active " followed by
            // the last-seen value, using a gendered Portuguese word when the language setting is
            // "br". A user with a null gender throws in that case.
            tvStatus.setText(item.getOnline() == 1
                    ? "online"
                    : (sharedPreferences.getString("language", "us").equals("br")
                    ? item.getGender().equals("male") ? "ativo " : "ativa "
                    : "active ")
                    + item.getLastSeen());

            // The listener is set again on each bind, so a recycled row always reports the item it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("UsersAdapter", "click");
                    mListItemListener.onItemClick(item, v);
                }
            });

            // Pictures are loaded at most 250 by 250 pixels, fitted inside that box.
            Glide.with(mContext)
                    .load(item.getPath())
                    .apply(new RequestOptions().fitCenter().override(250, 250))
                    .into(ivPicture);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(UserL item, View v);
    }
}
