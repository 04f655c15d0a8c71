/*
 * Shows a list of Usage records in a RecyclerView, one row_usage row per record, with the app's
 * icon, name, time spent and its share of TrendsPresenter.sTotalTimeSpent. Row taps go to the
 * given OnItemClickListener. A swipe (onItemDismiss, from ItemTouchHelperAdapter) moves the
 * matching UserApplication between group 1 and group 2 in the local database, sends the new group
 * to the server asynchronously and removes the row. The inner ViewHolder reads the adapter's
 * mContext, and all row positions index into the shared mDataset.
 */
package com.mellevia.appgelica.trends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.provider.PicassoProvider;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.application.UserApplication;
import com.mellevia.appgelica.model.usage.Usage;
import com.mellevia.appgelica.util.ItemTouchHelperAdapter;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * This holds the caller's list object itself, so removals in onItemDismiss also change the
     * list the caller passed in.
     */
    private ArrayList<Usage> mDataset;
    private Context mContext;
    private OnItemClickListener mItemClickListener;

    public TrendsAdapter(Context context, ArrayList<Usage> usageList, OnItemClickListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mDataset = usageList;
    }

    /**
     * Only the reference is swapped, so the caller has to notify the adapter afterwards or the
     * rows will not match the new list.
     */
    public void setDataset(ArrayList<Usage> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_usage, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mDataset.get(position), mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onItemDismiss(int position, int direction) {
        // Nothing is changed when offline; the user only gets the warning toast.
        if (Utility.isInternetOn(mContext)) {
            Usage usage = mDataset.get(position);
            // The package is expected to have a UserApplication record; an empty result makes
            // get(0) throw IndexOutOfBoundsException.
            List<UserApplication> userApplications = UserApplication.find(UserApplication.class, "application_package = ?", usage.getApplicationPackage());
            UserApplication userApplication = userApplications.get(0);

            // Swiping moves the application to the other group
            Long targetGroupId;
            // Group 1 becomes 2 and every other group becomes 1, so a row in group 2 goes back to
            // 1.
            if (userApplication.getGroupId() == 1) {
                targetGroupId = 2L;
            } else {
                targetGroupId = 1L;
            }

            userApplication.setGroupId(targetGroupId);
            // The local save happens before the request, so the new group stays stored even if the
            // server call fails, since onFailure does nothing.
            userApplication.save();

            // Note: this is an asynchronous call
            Call<ResponseBody> call = MainActivity.sUserApplicationService.updateUserApplication(SessionUtils.getInstance().getHeaders(), MainActivity.sSharedPreferences.getLong("remoteUserId", 0), usage.getApplicationPackage(), targetGroupId, "");
            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // Retrofit gives a null body for unsuccessful responses, so only a successful
                    // reply is read; string() consumes the body.
                    if (response.body() != null) {
                        try {
                            Log.d("TrendsAdapter", "userApplication update response: " + response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });

            // The row is removed by object rather than by position, and notifyDataSetChanged
            // redraws every row instead of animating only this one.
            mDataset.remove(usage);
            notifyDataSetChanged();

        } else {
            Utility.showToast(mContext, mContext.getString(R.string.no_internet_warning), Toast.LENGTH_SHORT);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Usage item, View v);
    }

    /**
     * This is a non-static inner class so that bind can use the adapter's mContext.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.usage_app_icon)
        ImageView ivIcon;
        @BindView(R.id.usage_app_labeled)
        ImageView ivLabeled;
        @BindView(R.id.usage_app_name)
        TextView tvName;
        @BindView(R.id.usage_app_time)
        TextView tvTime;
        @BindView(R.id.usage_app_time_p)
        TextView tvTimePercentage;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(final Usage item, final OnItemClickListener listener) {
            try {
                // getApplicationIcon throws when the package is not installed, which leads to the
                // fallback below.
                Drawable iconDrawable = mContext.getPackageManager().getApplicationIcon(item.getApplicationPackage());
                ivIcon.setImageDrawable(iconDrawable);
            } catch (Exception e) {
                Log.d("package icon error", "" + e.getMessage());
                // The fallback is the icon URL of a stored Application record loaded through
                // Picasso, or the ic_content_removed drawable when no record exists.
                List<Application> applications = Application.find(Application.class, "package_name = ?", item.getApplicationPackage());
                if (applications.isEmpty()) {
                    Drawable d = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_content_removed, null);
                    ivIcon.setImageDrawable(d);

                } else {
                    Application application = applications.get(0);
                    PicassoProvider.get().load(application.getIcon()).into(ivIcon);
                }
            }
            String appName = Utility.getApplicationNameFromPackage(mContext, item.getApplicationPackage());
            tvName.setText(appName);
            tvTime.setText(Utility.stringFromSeconds(item.getDuration().intValue()));
            // Integer arithmetic truncates the share, so 90 seconds out of 600 gives 9000 / 600 =
            // 15%, and 599 out of 600 gives 99%. sTotalTimeSpent must not be zero, or this throws
            // ArithmeticException.
            tvTimePercentage.setText(item.getDuration().intValue() * 100 / TrendsPresenter.sTotalTimeSpent + "%");
            // The click listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, v);
                }
            });
        }
    }
}
