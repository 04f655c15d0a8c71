/*
 * Pairs the view and presenter interfaces of the games screen: GamesActivity implements View and
 * calls Presenter to load and filter games, while View lists what a presenter can change, namely
 * progress, adapter, lock state and game list.
 */
package com.mellevia.appgelica.games;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.applications.ApplicationAdapter;

public interface GamesContract {
    interface View extends BaseView<Presenter> {
        void setProgressBarStatus(boolean isVisible);

        void setAdapter(ApplicationAdapter applicationAdapter);

        void setGamesFiltersLocked(boolean isLocked);

        boolean areGamesFiltersLocked();

        void showGames();
    }

    interface Presenter extends BasePresenter {
        void loadGames();

        void filterGamesByGender(String gender);

        void filterGamesByAgeAndLocation(int ageFrom, int ageTo, String country);
    }
}
