package com.mellevia.appgelica.users;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface UsersContract {

    /**
     * The presenter turns progress on and off and calls showPeople once the shared list has been
     * filled.
     */
    interface View extends BaseView<Presenter> {
        void setProgressStatus(boolean active);
        void showPeople();
    }

    interface Presenter extends BasePresenter {
        /**
         * The gender is "male", "female" or null for all users.
         */
        void loadPeople(String gender);
    }
}
