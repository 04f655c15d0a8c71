/*
 * Declares the View and Presenter interfaces of the applications screen; ApplicationsFragment
 * implements View and calls the Presenter methods.
 */
package com.mellevia.appgelica.applications;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.application.Application;
import com.mellevia.appgelica.model.user.UserL;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
interface ApplicationsContract {

    interface View extends BaseView<Presenter> {
        /**
         * ApplicationsFragment shows its progress bar for true and hides it for false.
         */
        void setLoading(boolean loading);
        void showApplications(List<Application> applicationList);
        void showUsers(List<UserL> users);
    }

    interface Presenter extends BasePresenter {
        void loadApplications();
        /**
         * Takes the package name of one app; ApplicationsFragment always passes the same fixed
         * package.
         */
        void loadApplicationUser(String packageName);
    }

}
