/*
 * Pairs a view that shows nearby people, conversations with their last messages and a progress
 * state with a presenter that loads people by country or all people, and the last messages.
 */
package com.mellevia.appgelica.messages;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import java.util.ArrayList;
import java.util.Map;

public interface MessagesContract {

    interface View extends BaseView<Presenter> {
        void showPeople(ArrayList<UserL> users);

        void showLastMessages(ArrayList<UserL> users, Map<String, ChatMessage> messages);

        void setProgressStatus(boolean active);


    }

    interface Presenter extends BasePresenter {
        void loadPeopleFromCountry();

        void loadAllPeople();

        void loadLastMessages();
    }
}
