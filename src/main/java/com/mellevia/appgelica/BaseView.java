package com.mellevia.appgelica;

/**
 * Base interface that any class that wants to act as a View has to implement. This interface unifies the setPresenter.
 */
public interface BaseView<T> {

    /**
     * Called once by the view to link it with its presenter.
     */
    void setPresenter(T presenter);

}
