/*
 * Shows a list of comments in a RecyclerView, one row per Comment, with the author's name, photo,
 * text and creation time. onCreateViewHolder inflates a row_comment view and caches its child
 * views in a ViewHolder. onBindViewHolder passes the comment at a position to ViewHolder.bind.
 * bind looks up the author in the local UserL store, fills the row and starts a picture task for
 * the photo. A tap on a row is passed, with its comment, to the listener given to the constructor,
 * and the dataset list is stored as given, not copied.
 */
package com.mellevia.appgelica.appOverview;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.comment.Comment;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.DownloadPictureTask;
import com.mellevia.appgelica.util.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Comment> mDataset;
    private OnItemClickListener listItemListener;

    public interface OnItemClickListener {
        void onItemClick(Comment item, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView photo;
        public TextView name;
        public TextView comment;
        public TextView date;
        public TextView howManyComments;

        public ViewHolder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder here, so each later bind only sets
            // content on the cached views.
            photo = itemView.findViewById(R.id.people_comment_photo);
            name = itemView.findViewById(R.id.people_comment_name);
            comment = itemView.findViewById(R.id.people_comment_message_or_age);
            date = itemView.findViewById(R.id.people_comment_date);
        }

        public void bind(final Comment item) {

            // The author is matched on the remote_id column against the comment's user id. When no
            // row matches, user stays null, and the row falls back to the male placeholder and the
            // no_name string.
            List<UserL> users = UserL.find(UserL.class, "remote_id = ?", String.valueOf(item.getUserId()));
            UserL user = !users.isEmpty() ? users.get(0) : null;

            photo.setMaxHeight(72);
            photo.setMaxWidth(72);
            // The placeholder replaces whatever picture a recycled row held before the picture
            // task is started. A null user or gender "male" picks empty1_reduced; any other gender
            // picks the female placeholder.
            photo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                    user == null || user.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced, null));
            // The task is given the comment's user id, a 0 argument and the photo view, and a new
            // task is started on every bind.
            DownloadPictureTask task = new DownloadPictureTask(context, item.getUserId(), 0, photo);
            task.execute();

            name.setText(user == null ? context.getString(R.string.no_name) : user.getName());
            comment.setText(item.getMessage());
            // createdAt is a database date string; Utility parses it into a date-time and formats
            // it back for display, both with the context.
            date.setText(Utility.dateTimeToString(context, Utility.dbStringToDateTime(context, item.getCreatedAt())));

            // A new listener is set on every bind, so a recycled row reports the comment it shows
            // now, not the one it was first bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listItemListener.onItemClick(item, view);
                }
            });

        }
    }


    /**
     * The context is kept for resources, strings and the picture task during bind.
     */
    public CommentAdapter(Context context, ArrayList<Comment> dataset, OnItemClickListener listItemListener) {
        this.context = context;
        this.mDataset = dataset;
        this.listItemListener = listItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_comment, parent, false);

        return new ViewHolder(v);
    }

    public void setDataset(ArrayList<Comment> dataset) {
        mDataset = dataset;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the current dataset list, so it must lie between 0
        // and getItemCount() - 1.
        holder.bind(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
