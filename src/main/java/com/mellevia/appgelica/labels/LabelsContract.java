/*
 * Pairs the labels screen's view and presenter: the presenter loads interests, and the view shows
 * a label list and toggles a progress indicator.
 */
package com.mellevia.appgelica.labels;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.label.LabelQ;

import java.util.ArrayList;

public interface LabelsContract {

    interface View extends BaseView<Presenter> {
        void showInterests(ArrayList<LabelQ> labels);

        void setProgressStatus(boolean inProgress);
    }

    interface Presenter extends BasePresenter {
        void loadInterests();
    }
}
