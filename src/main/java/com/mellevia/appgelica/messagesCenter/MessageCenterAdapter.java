package com.mellevia.appgelica.messagesCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;
import com.mellevia.appgelica.util.DownloadPictureTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists conversation partners. Each row shows the partner's name and the last message exchanged,
 * looked up in lastMessagesMap by the partner's toString() value.
 */
public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {
    private ArrayList<UserL> mDataset;
    private OnItemClickListener listItemListener;
    private Context mContext;

    private Map<String, ChatMessage> lastMessagesMap;

    private UserL mUser;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MessageCenterAdapter(Context context, ArrayList<UserL> dataset, Map<String, ChatMessage>
            messages, OnItemClickListener listener) {
        mContext = context;
        mDataset = dataset;
        lastMessagesMap = messages;
        listItemListener = listener;

        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        long userId = sharedPreferences.getLong("userId", 0);
        // The signed-in user is resolved once, here, from the "userId" preference (0 when absent).
        // bind compares each message's sender against its remote id.
        mUser = UserL.findById(UserL.class, userId);
    }

    /**
     * Replaces the map without notifying. The caller must call notifyDataSetChanged afterwards, as
     * showLastMessages in the fragment does.
     */
    public void setLastMessagesMap(Map<String, ChatMessage> map) {
        lastMessagesMap = map;
    }

    /**
     * The same rule applies here: the dataset is swapped by reference, and nothing is redrawn
     * until the caller notifies.
     */
    public void setDataset(ArrayList<UserL> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override public MessageCenterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_center, parent, false);
        //inflate your layout and pass it to view holder
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        UserL user = mDataset.get(position);
        holder.bind(user);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override public int getItemCount() {
        return mDataset.size();
    }

    public interface OnItemClickListener {
        void onItemClick(UserL user, View view);
    }

    /**
     * This is an inner (non-static) class because bind reads the adapter's context, message map
     * and signed-in user.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.message_center_photo) CircleImageView ivPicture;
        @BindView(R.id.message_center_name) TextView tvName;
        @BindView(R.id.message_center_reply) TextView tvLastMessage;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final UserL user){
            Log.d("MessageCenterAdapter", "user: " + user.toString());
            // The key must match how the map was built: user.toString(), not the user's id. When
            // there is no entry, the row shows the name alone.
            final ChatMessage thisLastMessage = lastMessagesMap.get(user.toString());
            if (thisLastMessage != null) {
                Log.d("MessageCenterAdapter", "thisLastMessage: " + thisLastMessage.toString());
                tvName.setText(user.getName());
                tvLastMessage.setText(thisLastMessage.getMessage());
                // Unread messages written by the partner are shown in black
                tvLastMessage.setTextColor(ResourcesCompat.getColor(mContext.getResources(),
                        thisLastMessage.getId_sender() == mUser.getRemoteId() || thisLastMessage.getHas_been_read() ?
                                R.color.warm_grey : R.color.black, null));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("MessageCenterAdapter", "itemView onClick");
                        listItemListener.onItemClick(user, v);
                    }
                });

                // Any gender value other than "male" gets the female placeholder. The placeholder
                // is set before the picture download below starts.
                ivPicture.setImageDrawable(mContext.getDrawable(user.getGender().equals("male") ? R.drawable.empty1_reduced :
                        R.drawable.placeholder_female_reduced));
                // Tapping the photo opens the profile, while tapping elsewhere on the row goes to
                // the item listener.
                ivPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserProfileNeoActivity.class);
                        intent.putExtra("user", user);
                        mContext.startActivity(intent);
                    }
                });

                // A new download starts on every bind, including rebinds of recycled rows.
                new DownloadPictureTask(mContext, user.getRemoteId(),
                        0,ivPicture).execute();
            } else {
                // Nothing of the user that a recycled row showed before stays on it
                tvName.setText(user.getName());
                tvLastMessage.setText("");
                itemView.setOnClickListener(null);
                ivPicture.setOnClickListener(null);
                ivPicture.setImageDrawable(null);
            }
        }
    }
}
