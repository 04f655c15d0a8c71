/*
 * Loads the label list for the labels screen and keeps it in MainActivity's static sInterests list
 * and sInterestsMap. It shows only labels with at least four qualifications. start sends event 25
 * and loads only when a connection exists. The first load fetches labels for the current language
 * on a new thread and handles the result on the main thread. Later loads reuse the static list, so
 * the screen can reopen without a request.
 */
package com.mellevia.appgelica.labels;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.main.MainActivity;
import com.mellevia.appgelica.model.label.LabelQ;
import com.mellevia.appgelica.util.SessionUtils;
import com.mellevia.appgelica.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to user actions from the UI ({@link LabelsFragment}), retrieves the data and updates
 * the UI as required.
 */

class LabelsPresenter implements LabelsContract.Presenter {
    private final LabelsContract.View mLabelsView;
    private Context mContext;

    LabelsPresenter(@NonNull LabelsContract.View labelsView, Context context) {
        mLabelsView = Preconditions.checkNotNull(labelsView, "mLabelsView cannot be null!");
        mContext = context;
    }

    @Override
    public void start() {
        if (Utility.isInternetOn(mContext)) {
            MainActivity.sendEvent(mContext, 25);
            
            loadInterests();
        }
    }

    @Override
    public void loadInterests() {
        // The cache is the static list shared through MainActivity; an empty result leaves it
        // empty, so the next call requests again.
        if (MainActivity.sInterests.isEmpty()) {
            mLabelsView.setProgressStatus(true);
            MainActivity.sLabelsService.getLabelsWithQualifications(SessionUtils.getInstance().getHeaders(), Utility.getLanguageId(mContext))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<LabelQ>>() {
                @Override
                public void accept(@NonNull List<LabelQ> labels) throws Exception {
                    mLabelsView.setProgressStatus(false);
                    // Replaces the shared list as a whole, so other code reading
                    // MainActivity.sInterests sees the new set.
                    MainActivity.sInterests = new ArrayList<LabelQ>(labels);
                    ArrayList<LabelQ> interests = new ArrayList<LabelQ>();
                    for (LabelQ label : MainActivity.sInterests) {
                        // Every fetched label is keyed by id, including those below the threshold.
                        // A repeated id keeps the last label, and this method only adds or
                        // overwrites entries, never removes them.
                        MainActivity.sInterestsMap.put(label.getId(), label);
                        // The threshold is inclusive: labels with 3, 4 and 7 qualifications give a
                        // list of the 4 and 7 ones, in fetched order.
                        if (label.getQualifications() >= 4) {
                            interests.add(label);
                        }
                    }
                    mLabelsView.showInterests(interests);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable e) throws Exception {
                    mLabelsView.setProgressStatus(false);
                    // A failure is only logged; the shared list stays as it was.
                    Log.d("LabelsPresenter", "interests loading error: " + e.getMessage());
                }
            });
        } else {
            // The cached path applies the same filter, so both paths show the same labels.
            ArrayList<LabelQ> interests = new ArrayList<LabelQ>();
            for (LabelQ label : MainActivity.sInterests) {
                if (label.getQualifications() >= 4) {
                    interests.add(label);
                }
            }
            mLabelsView.showInterests(interests);
        }
    }
}
