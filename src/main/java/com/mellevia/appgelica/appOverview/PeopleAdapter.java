/*
 * Lists users in a RecyclerView, one row per UserL, showing the name, either a green online label
 * or a last-seen text, and a photo. onBindViewHolder hands the user at a position to
 * ViewHolder.bind. bind fills the row, connects the tap to the constructor's listener and starts a
 * picture task. The wording of the last-seen text depends on the "language" entry in the
 * "preferences" shared preferences, which the constructor opens once.
 */
package com.mellevia.appgelica.appOverview;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.user.UserL;
import com.mellevia.appgelica.util.DownloadPictureTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.ViewHolder> {

    private Context context;
    private ArrayList<UserL> mDataset;
    private OnItemClickListener listItemListener;
    /**
     * Set only in the constructor; bind reads the "language" key from it for each offline user.
     */
    SharedPreferences sharedPreferences;

    public interface OnItemClickListener {
        void onItemClick(UserL item, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView photo;
        public TextView name;
        public TextView active;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.people_comment_photo);
            name = itemView.findViewById(R.id.people_comment_name);
            active = itemView.findViewById(R.id.people_comment_active);
        }

        public void bind(final UserL item) {
            name.setText(item.getName());

            // A new listener is set on every bind, so a recycled row reports the user it shows
            // now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listItemListener.onItemClick(item, view);
                }
            });

            // An online value of exactly 1 counts as online; any other value falls to the
            // last-seen text.
            if (item.getOnline() == 1) {
                active.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.dull_green, null));
                active.setText("online");
            } else {
                // Only language "br" switches to Portuguese: "ativo " for gender "male" and "ativa
                // " for any other gender. Every other value, including the "us" default used when
                // the key is absent, gives "active ". For example, a female user with language
                // "br" and last seen "5 min" shows "ativa 5 min".
                String onlineStatus = sharedPreferences.getString("language", "us").equals("br") ? item.getGender().equals("male") ? "ativo " : "ativa " : "active ";
                active.setText(onlineStatus + item.getLastSeen());
            }

            // Gender "male" picks empty1_reduced and any other gender the female placeholder,
            // replacing the picture a recycled row held before.
            photo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), item.getGender().equals("male") ? R.drawable.empty1_reduced : R.drawable.placeholder_female_reduced, null));
            // The picture is requested by remote id, or by the local id when the remote id is 0.
            // For example, remoteId 0 and id 12 requests picture 12.
            DownloadPictureTask task = new DownloadPictureTask(context, item.getRemoteId() == 0 ? item.getId() : item.getRemoteId(), 0, photo);
            task.execute();
        }
    }


    /**
     * The context is kept for resources and the picture task, and is also used right away to open
     * the shared preferences.
     */
    public PeopleAdapter(Context context, ArrayList<UserL> dataset, OnItemClickListener listItemListener) {
        this.context = context;
        this.mDataset = dataset;
        this.listItemListener = listItemListener;
        // The preferences are read once, but the language value is read again on every bind.
        this.sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_people, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mDataset.get(position));
    }

    public void setDataset(ArrayList<UserL> dataset) {
        mDataset = dataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
