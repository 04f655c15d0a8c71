package com.mellevia.appgelica;

/**
 * Contract for presenters; start() is invoked by the view once it is attached.
 */
public interface BasePresenter {
    /**
     * start mechanism
     */
    void start();
}
