/*
 * Feeds a list of labels to a RecyclerView, showing one button per label with the label's name.
 * Tapping a row's button logs an event through MainActivity and opens LabelOverviewActivity,
 * passing that label under the "label" extra.
 */
package com.mellevia.appgelica.labels;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellevia.appgelica.R;
import com.mellevia.appgelica.labelOverview.LabelOverviewActivity;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.label.LabelQ;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(LabelQ item, View button);
    }

    private Context mContext;
    private ArrayList<LabelQ> mDataSet;

    public LabelAdapter(Context context, ArrayList<LabelQ> dataSet) {
        mContext = context;
        mDataSet = dataSet;
    }

    /**
     * Only swaps the list reference; the caller must then call notifyDataSetChanged, as
     * LabelsFragment does, or the RecyclerView keeps showing the old rows.
     */
    public void setDataSet(ArrayList<LabelQ> labels) {
        mDataSet = labels;
    }

    @Override
    public LabelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout params from row_label apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_label, parent, false);
        return new LabelAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelAdapter.ViewHolder holder, int position) {
        holder.bind(mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Non-static inner class, so the click handler can reach the adapter's mContext.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.label_link) Button btnLink;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final LabelQ label) {
            btnLink.setText(label.getName());
            // Holders are reused for other positions, so the listener is set again on every bind
            // to capture the current label.
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.sendEvent(mContext, 26);

                    Intent intent = new Intent(mContext, LabelOverviewActivity.class);
                    intent.putExtra("label", label);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
