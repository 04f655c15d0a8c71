/*
 * Pairs a chat view with its presenter. ChatActivity implements View and calls Presenter for
 * loading, sending, deleting and blocking, while the presenter reports back through View.
 */
package com.mellevia.appgelica.chat;

import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.chat.ChatMessage;
import com.mellevia.appgelica.model.user.UserL;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ChatContract {

    /**
     * The presenter calls these methods to update the screen, for example with the loaded messages
     * or the block state.
     */
    interface View extends BaseView<Presenter> {
        void showChatMessages(ArrayList<ChatMessage> chatMessages);
        void goToMainActivity();
        void setBlockedIconsStatus(boolean status);
        void showBlockStatus();
        void setProgressBarStatus(boolean status);

    }

    /**
     * The view calls these methods for its user actions. Ids passed in are remote ids, and
     * isUserBlocked feeds setBlockedIconsStatus.
     */
    interface Presenter extends BasePresenter {
        void loadChatMessages(long otherId);
        void clearMessages();
        void sendMessage(long receiverId, String body);
        void deleteThread();
        void setUserBlockedStatus(UserL receiver, boolean status);
        boolean isUserBlocked(UserL receiver);
        void loadBlockedUsers();
        boolean blockedUsersContains(long remoteId);
        ArrayList<UserL> getBlockedUsers();
        /**
         * Stops the live updates that loadChatMessages started.
         */
        void stop();
    }
}
