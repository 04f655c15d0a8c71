/*
 * Pairs the feedback screen with its presenter: the view shows message lists and a progress state,
 * and the presenter loads messages and sends new feedback.
 */
package com.mellevia.appgelica.feedback;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.feedback.FeedbackMessage;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface FeedbackContract {

    interface View extends BaseView<Presenter> {

        void showFeedbackMessages(ArrayList<FeedbackMessage> messages);

        void setProgressStatus(boolean progressStatus);

    }

    interface Presenter extends BasePresenter{

        void loadFeedbackMessages();

        void sendFeedback(FeedbackMessage feedbackMessage);

    }

}
