/*
 * Lists chat messages in a RecyclerView, where each row layout holds both an own-message half and
 * an other-party half and bind() shows one of them. A message counts as own when its sender equals
 * the remote id of the logged-in user read from preferences. Each row sets its text and a click
 * target on the profile picture, and starts a download of that picture. sortMessages() reorders
 * the shared data list by date.
 */
package com.mellevia.appgelica.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.discover.DiscoverActivity;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.userProfile.UserProfileNeoActivity;
import com.mellevia.appgelica.util.DownloadPictureTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private static final String TAG = "MessageAdapter";

    /**
     * Holds the caller's own list by reference, so changes made to it by the caller or by
     * sortMessages() are seen by both.
     */
    public ArrayList<ChatMessage> mDataset;
    private Context mContext;
    private UserL mReceiver;
    private UserL mUser;

    public MessageAdapter(Context context, ArrayList<ChatMessage> data, UserL receiver) {
        mDataset = data;
        mContext = context;
        mReceiver = receiver;
        // Defaults to 0 when no user id is stored; the row found here decides which half each
        // message uses.
        long userId = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).getLong("userId", 0);
        mUser = UserL.findById(UserL.class, userId);
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All messages share this layout under a single view type; which half shows is decided at
        // bind time.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_message_new, parent, false);

        return new MessageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatMessage chatMessage = mDataset.get(position);
        holder.bind(chatMessage);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlUser;
        RelativeLayout rlOther;
        CircleImageView profilePicOther;
        CircleImageView profilePicMine;
        TextView tvUserMessage;
        TextView tvOtherMessage;
        TextView tvUserDate;
        TextView tvOtherDate;

        ViewHolder(View v) {
            super(v);

            rlUser = v.findViewById(R.id.message_row_layout_user);
            rlOther = v.findViewById(R.id.message_row_layout_other);
            profilePicOther = v.findViewById(R.id.message_row_other_picture);
            profilePicMine = v.findViewById(R.id.message_row_user_picture);
            tvUserMessage = v.findViewById(R.id.message_row_user_message);
            tvOtherMessage = v.findViewById(R.id.message_row_other_message);
            tvUserDate = v.findViewById(R.id.message_row_user_date);
            tvOtherDate = v.findViewById(R.id.message_row_other_date);
        }

        public void bind(final ChatMessage item) {

            Log.d(TAG, "chatMessage: " + item.toString());

            // A sender equal to the logged-in user's remote id selects the own half; any other
            // sender selects the other half.
            if (item.getId_sender() == mUser.getRemoteId()) {

                rlUser.setVisibility(View.VISIBLE);
                rlOther.setVisibility(View.GONE);

                profilePicMine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, UserProfileNeoActivity.class));
                    }
                });

                tvUserMessage.setText(item.getMessage());
                // The date is hidden in both halves.
                tvUserDate.setVisibility(View.GONE);

                new DownloadPictureTask(mContext, item.getId_sender(), 0, profilePicMine, 200).execute();

            } else {

                rlUser.setVisibility(View.GONE);
                rlOther.setVisibility(View.VISIBLE);

                profilePicOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile opens only if the sender is found in
                        // DiscoverActivity.sChatUsers; otherwise the click does nothing.
                        for (UserL user : DiscoverActivity.sChatUsers) {

                            if (user.getRemoteId() == item.getId_sender()) {
                                // Send event
                                DiscoverActivity.sendEvent(mContext, 62);
                                Intent intent = new Intent(mContext, UserProfileNeoActivity.class);
                                intent.putExtra("user", user);
                                mContext.startActivity(intent);
                                break;
                            }
                        }
                    }
                });

                tvOtherMessage.setText(item.getMessage());
                tvOtherDate.setVisibility(View.GONE);

                // The placeholder depends on the receiver's gender, male or otherwise female, and
                // is set before the download starts, so a reused row does not keep its previous
                // picture in the meantime.
                profilePicOther.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                mContext.getResources(), (mReceiver.getGender().equals("male")) ?
                                        R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced, null));

                new DownloadPictureTask(mContext, item.getId_sender(), 0, profilePicOther, 200).execute();
            }
        }
    }

    public void sortMessages() {
        // sort messages by date
        Collections.sort(mDataset, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage m1, ChatMessage m2) {

                // Sorts ascending by date, so dates 300, 100, 200 become 100, 200, 300. Nothing
                // here notifies the RecyclerView, so the caller has to refresh it after sorting.
                return Long.compare(m1.getDate(), m2.getDate());
            }
        });
    }
}
