/*
 * Turns a list of FeedbackMessage objects into chat-style rows. Each row shows the user's message,
 * its date and the user's picture. A second section shows the reply and the app icon only when a
 * reply exists. The local user is loaded once in the constructor and used for every row's picture
 * download. setDataset swaps the list without notifying, so the caller must notify afterward, as
 * FeedbackActivity does.
 */
package com.mellevia.appgelica.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.feedback.FeedbackMessage;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Subclass of {@link RecyclerView.Adapter} that uses the {@link FeedbackMessage} model object to display
 * feedback messages in the {@link FeedbackActivity}.
 */

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<FeedbackMessage> mDataset;
    private SharedPreferences sharedPreferences;
    private UserL mUser;

    /**
     * FeedbackAdapter constructor.
     *
     * @param context The current context.
     * @param dataset An {@link ArrayList} of {@link FeedbackMessage} objects that holds all messages.
     */
    public FeedbackAdapter(Context context, ArrayList<FeedbackMessage> dataset) {
        mContext = context;
        mDataset = dataset;
        sharedPreferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The user is looked up once, by the id stored under "userId" (0 if unset). A later change
        // to that id is not seen until a new adapter is built.
        mUser = UserL.findById(UserL.class, sharedPreferences.getLong("userId", 0));
    }

    /**
     * Only replaces the list reference; rows refresh after the caller's notifyDataSetChanged.
     */
    public void setDataset(ArrayList<FeedbackMessage> dataset) {
        this.mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_message_new, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FeedbackMessage thisFeedbackMessage = mDataset.get(position);

        Log.d("FeedbackAdapter", "this feedback message: " + thisFeedbackMessage.toString());

        // Parses the stored createdAt text into a Date so the next lines can reformat it for
        // display.
        Date date = Utility.stringToDateTime(mContext, thisFeedbackMessage.getCreatedAt());

        holder.userMessage.setText(thisFeedbackMessage.getMessage());
        holder.userMessageDate.setText(Utility.dateTimeToString(mContext, date));
        // A new download task starts on every bind, including rebinds of recycled holders, and
        // loads into this holder's user picture.
        new DownloadPictureTask(mContext, mUser.getRemoteId(), 0, holder.userPicture, 200)
                .execute();

        // A reply counts only when it is non-null and non-empty.
        if (thisFeedbackMessage.getResponse() != null && !thisFeedbackMessage.getResponse().equals("")) {
            holder.otherLayout.setVisibility(View.VISIBLE);
            holder.otherPicture.setVisibility(View.VISIBLE);
            holder.otherMessage.setText(thisFeedbackMessage.getResponse());
            holder.otherPicture.setImageDrawable(ResourcesCompat
                    .getDrawable(mContext.getResources(), R.mipmap.ic_launcher_appgelica_new_white, null));
        } else {
            // Both branches set visibility because holders are reused. Without GONE here, a row
            // recycled from one with a reply would still show the old reply.
            holder.otherLayout.setVisibility(View.GONE);
            holder.otherPicture.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.message_row_layout_user)
        RelativeLayout userLayout;
        @BindView(R.id.message_row_user_picture)
        CircleImageView userPicture;
        @BindView(R.id.message_row_user_message)
        TextView userMessage;
        @BindView(R.id.message_row_user_date)
        TextView userMessageDate;
        @BindView(R.id.message_row_layout_other)
        RelativeLayout otherLayout;
        @BindView(R.id.message_row_other_message)
        TextView otherMessage;
        @BindView(R.id.message_row_other_picture)
        CircleImageView otherPicture;

        /**
         * Binding in the constructor fills the fields once per holder, before the first
         * onBindViewHolder uses them.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
