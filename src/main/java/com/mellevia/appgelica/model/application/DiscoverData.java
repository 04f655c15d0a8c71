/*
 * Pairs one UserL with one Application in a plain holder with getters and setters; toString nests
 * the toString output of both objects.
 */
package com.mellevia.appgelica.model.application;

import com.mellevia.appgelica.model.user.UserL;

public class DiscoverData {

    private UserL user;
    private Application application;

    /**
     * Leaves both fields null until the setters are called.
     */
    public DiscoverData() {

    }

    public DiscoverData(UserL user, Application application) {
        this.user = user;
        this.application = application;
    }

    public UserL getUser() {
        return user;
    }

    public void setUser(UserL user) {
        this.user = user;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public String toString() {
        return "DiscoverData{" +
                "user=" + user +
                ", application=" + application +
                '}';
    }
}
