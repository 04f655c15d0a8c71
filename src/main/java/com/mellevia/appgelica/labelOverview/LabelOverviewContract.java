package com.mellevia.appgelica.labelOverview;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.application.ApplicationL;
import com.mellevia.appgelica.model.user.UserL;

import java.util.ArrayList;

/**
 * Contract between the label overview screen and its presenter.
 */
public interface LabelOverviewContract {

    interface View extends BaseView<Presenter> {

        void showPeople(ArrayList<UserL> usersList);

        void showApps(ArrayList<ApplicationL> awesomeApplicationsList, ArrayList<ApplicationL> okApplicationsList,
                      ArrayList<ApplicationL> badApplicationsList);

        /**
         * True shows the progress bar and disables the tab buttons.
         */
        void setProgressStatus(boolean progress);

    }

    interface Presenter extends BasePresenter {

        /**
         * showAfter is true when the user taps the tab: the list is shown once it is loaded.
         */
        void loadPeople(boolean showAfter);

        void loadApps(boolean showAfter);
    }
}
