/*
 * Pairs the dating screen's view and presenter: the view exposes progress, list, adapter and
 * lock-state calls, and the presenter loads dating apps and runs the gender query and the combined
 * age and location query.
 */
package com.mellevia.appgelica.dating;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.applications.ApplicationAdapter;

public interface DatingContract {
    interface View extends BaseView<Presenter> {
        void setProgressBarStatus(boolean status);

        void showDatingApps();

        void setDatingFiltersLocked(boolean locked);

        void setAdapter(ApplicationAdapter adapter);

        boolean areDatingFiltersLocked();
    }

    interface Presenter extends BasePresenter {
        void loadDatingApps();

        void filterDatingAppsByGender(String gender);

        void filterDatingAppsByAgeAndLocation(int ageFrom, int ageTo, String location);
    }
}
