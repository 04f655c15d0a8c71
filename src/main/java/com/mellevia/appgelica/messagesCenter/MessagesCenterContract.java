/*
 * Declares the two halves of the messages screen. The View shows nearby people, conversation rows
 * with their last messages, a label, and progress and empty-state indicators. The Presenter loads
 * people by country or everyone, and loads last messages.
 */
package com.mellevia.appgelica.messagesCenter;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import java.util.ArrayList;
import java.util.Map;

public interface MessagesCenterContract {

    interface View extends BaseView<Presenter> {

        void showPeople(ArrayList<UserL> peopleArray);
        /**
         * The map is keyed by each user's toString(), which is the key the adapter looks up for
         * each row.
         */
        void showLastMessages(ArrayList<UserL> users, Map<String, ChatMessage> lastMessages);

        void setLabelText(String text);
        void setNoConversationsLabelStatus(boolean status);

        void setPeopleProgressStatus(boolean status);
        void setMessagesProgressStatus(boolean status);
    }

    interface Presenter extends BasePresenter {

        void loadPeopleFromCountry();
        void loadAllPeople();
        void loadLastMessages();

    }
}
