package com.mellevia.appgelica.splash;

import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;
import com.mellevia.appgelica.model.device.Device;
import com.mellevia.appgelica.model.user.UserL;

/**
 * Pairs the splash screen, with its age gate, and its presenter, which registers the device, gets
 * the token and stores the user.
 */
public interface SplashContract {

    /**
     * What the presenter drives on the splash screen.
     */
    interface View extends BaseView<Presenter> {
        void showAgeGate();
        void setName(String name);
        void setGender(String gender);
        void setAge(int age);
        ImageView getPhotoImageView();
        void goToMainActivity();
    }

    /**
     * Device, token and user handling for the splash screen.
     */
    interface Presenter extends BasePresenter {
        void refreshToken();
        void checkCategories();
        void setFacebookCallback(CallbackManager callbackManager, ImageView imageView);
        /**
         * Polled by the splash screen every 500 ms after the age gate is confirmed, until it
         * returns true.
         */
        boolean userExists();
        void updateRemoteUser(int age, String gender);
        void updateLocalUser(UserL localUser, int age, String gender);
        boolean deviceExists();
        Device getLocalDevice();
        void getRemoteDeviceAndStore(String deviceAndroidId);
        void storeRemoteDevice(long userId);
        void storeLocalDevice(Device device);
        /**
         * userExistsRemotely is true when the local device already carries a user id.
         */
        void storeUser(String userName, int userAge, String userGender, boolean userExistsRemotely);
        void sendEvent(int eventId, long parameter);
        void updateDeviceUser(String androidId, long userId, String date);
    }
}
