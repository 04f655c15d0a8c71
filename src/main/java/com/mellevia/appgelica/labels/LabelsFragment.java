/*
 * Screen that lists labels. When its view is created it binds its views, sets the title, attaches
 * an empty LabelAdapter to the list, then builds a LabelsPresenter for itself and starts it. The
 * presenter calls back into showInterests and setProgressStatus to fill the list and toggle the
 * spinner.
 */
package com.mellevia.appgelica.labels;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.mellevia.appgelica.R;
import com.mellevia.appgelica.model.label.LabelQ;

import java.util.ArrayList;

public class LabelsFragment extends Fragment implements LabelsContract.View {
    private LabelsContract.Presenter mPresenter;

    @BindView(R.id.labels_interests_list) RecyclerView rvLabels;
    @BindView(R.id.labels_interests_progress) ProgressBar pbLabels;

    private LabelAdapter mLabelAdapter;

    public LabelsFragment() {
        // Requires empty public constructor
    }

    public static LabelsFragment newInstance() {
        return new LabelsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_labels, container, false);
        // Fills rvLabels and pbLabels from the inflated view; they are null before this runs, so
        // any code that touches them must run after onCreateView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.labels));

        // Starts with an empty list so the RecyclerView has an adapter before any data arrives.
        mLabelAdapter = new LabelAdapter(getContext(), new ArrayList<LabelQ>());

        // Tells the RecyclerView that changes to its content do not change its own size, so it can
        // skip relayout.
        rvLabels.setHasFixedSize(true);
        rvLabels.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLabels.setAdapter(mLabelAdapter);

        // A new presenter is made each time the view is created; start must follow setPresenter
        // because the presenter reports back through this view.
        setPresenter(new LabelsPresenter(this, getContext()));
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(LabelsContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showInterests(ArrayList<LabelQ> labels) {
        mLabelAdapter.setDataSet(labels);
        mLabelAdapter.notifyDataSetChanged();
    }

    @Override
    public void setProgressStatus(boolean inProgress) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        pbLabels.setVisibility(inProgress? View.VISIBLE : View.GONE);
    }
}
