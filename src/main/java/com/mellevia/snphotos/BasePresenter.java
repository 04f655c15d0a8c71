package com.mellevia.snphotos;

/**
 * Common interface for all presenters.
 */
public interface BasePresenter {

  /**
   * Method to be called immediately after the presenter has been set on the view.
   */
  void start();

}
