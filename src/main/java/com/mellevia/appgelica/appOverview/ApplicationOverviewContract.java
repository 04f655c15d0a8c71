package com.mellevia.appgelica.appOverview;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.comment.Comment;
import com.mellevia.appgelica.model.label.TopLabel;
import com.mellevia.appgelica.model.user.UserL;

import java.util.ArrayList;

/**
 * Interface that contains all the methods of
 * {@link ApplicationOverviewActivity} and {@link ApplicationOverviewPresenter}
 */
public interface ApplicationOverviewContract {
    /**
     * Callbacks the presenter uses to push data and progress state to the activity.
     */
    interface View extends BaseView<Presenter>{

        //appUsers Method
        void showUsers();
        /**
         * Replaces the user list; showUsers must be called for it to be displayed.
         */
        void setUsers(ArrayList<UserL> users);

        //appComments Methods
        void showComments();
        void addCommentToList(Comment comment);
        void setComments(ArrayList<Comment> comments);

        //toplabels Methods
        void showTopLabels(ArrayList<TopLabel> labels);

        /**
         * Called with false when loading top labels fails.
         */
        void setTopLabelsLabelStatus(boolean status);

        //setDataProgressStatus
        void setDataProgressStatus(boolean show);
    }

    interface Presenter extends BasePresenter {
        /**
         * When showAfterLoading is true, the view displays the list once the data arrives.
         */
        void loadApplicationUsers(boolean showAfterLoading);
        void loadComments(boolean showAfterLoading);
        void goToUsersProfile(long userId);
        /**
         * On success the stored comment, as returned by the server, is appended to the view.
         */
        void storeComment(Comment comment);
        void loadTopLabels();
    }
}
